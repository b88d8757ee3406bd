package renlanor.mybatis.web;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.springframework.stereotype.Service;

import renlanor.mybatis.plugin.table.strategy.resolver.PrefixTableNameResolver;

/**
 * mapper 파일의 테이블명 앞에 접두사를 붙이는 변환 서비스
 */
@Service
public class MybatisService {

	/**
	 * mapper 내용의 테이블명 앞에 prefix를 붙인다. others(쉼표 구분)에 있는 테이블명은 그대로 둔다.
	 */
	public String convertSingleMapper(String content, String prefix, String others) {
		PrefixTableNameResolver resolver = new PrefixTableNameResolver();
		resolver.setAdditionalTableName(prefix);

		List tables = resolver.extractTableName(content);
		if (others != null) {
			tables.removeAll(Arrays.asList(others.replaceAll("\\s+", "").split(",")));
		}
		return resolver.replaceTableName(tables, content);
	}

	/**
	 * 폴더와 하위 폴더의 xml 파일을 result에 추가한다.
	 */
	public void listMapperFile(String directory, List result) throws IOException {
		File dir = new File(directory);
		if (!dir.isDirectory()) {
			throw new FileNotFoundException(directory);
		}
		result.addAll(FileUtils.listFiles(dir, new String[] { "xml" }, true));
	}

	/**
	 * 각 파일을 변환하여 source 기준의 상대 경로로 target 아래에 UTF-8로 저장한다.
	 */
	public void doConvert(List files, String source, String target, String prefix, String others) throws IOException {
		Path sourcePath = new File(source).getAbsoluteFile().toPath();
		for (Object item : files) {
			File file = (File) item;
			String content = FileUtils.readFileToString(file, "UTF-8");
			File newFile = new File(target, sourcePath.relativize(file.getAbsoluteFile().toPath()).toString());
			FileUtils.writeStringToFile(newFile, convertSingleMapper(content, prefix, others), "UTF-8");
		}
	}

	/**
	 * rootPath(비어 있으면 webappPath) 바로 아래 폴더들의 절대 경로
	 */
	public List findSourceFolder(String rootPath, String webappPath) {
		String parent = rootPath == null || rootPath.isEmpty() ? webappPath : rootPath;
		List result = new ArrayList();
		File[] files = new File(parent).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					result.add(file.getAbsolutePath());
				}
			}
		}
		return result;
	}
}
