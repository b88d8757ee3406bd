/*
 * Command-line tool that rewrites the MyBatis XML files found directly inside a directory. main
 * loads every XML child into a map keyed by file name, derives an output directory with
 * newDirectoryName, passes each file's text through appendTableNamePrefix and writes the result as
 * UTF-8 under its original name. appendTableNamePrefix gives PrefixTableNameResolver the
 * TABLE_NAME_PREFIX placeholder, then has it find table names in the text and rewrite them.
 */
package renlanor.mybatis.plugin.table;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import renlanor.mybatis.plugin.table.strategy.resolver.PrefixTableNameResolver;

/**
 * SELECT,  DELETE, INSERT, DUAL, UPDATE 등의 SQL의 테이블명 바로 이전에 테이블명 접두사를 위한 문자열을 추가한다.
 *
 */
public class ExtractPrefixMapper {
	/**
	 * MAPPERS is checked before MAPPER in newDirectoryName because "mapper" is also contained in
	 * "mappers".
	 */
	private final String MAPPER = "mapper";
	private final String MAPPERS = "mappers";
	private static final String TABLE_NAME_PREFIX = "@RENLANOR_TABLE_PREFIX@";
	
	// 오라클 힌트의 시작/끝 토큰 정의
	private static final String TOKEN_ORACLE_HINT_START = "/*";
	private static final String TOKEN_ORACLE_HINT_END = "*/";

	public static void main ( String args[] ) {
		// Only the first argument is read; without one, the tool prints a hint and writes nothing.
		String xmlFileDirectory = args.length > 0 ? args[0] : null;
		
		if ( xmlFileDirectory != null ){
			System.out.println("[Directory] : " + xmlFileDirectory);
			
			ExtractPrefixMapper extractor = new ExtractPrefixMapper();
			
			Map fileMap = extractor.subDirList(xmlFileDirectory);
			String newDirectory = extractor.newDirectoryName(xmlFileDirectory);
			
			Iterator iter = fileMap.keySet().iterator();
			while ( iter.hasNext() ) {
				String key = (String) iter.next();
				
				// A failure on one file is printed and the loop continues with the next file.
				try {
					String prefixedContents = extractor.appendTableNamePrefix( (String) fileMap.get(key) );
					
					// commons-io writeStringToFile creates missing parent directories, so the
					// derived output directory need not exist beforehand.
					File newFile = new File(newDirectory + File.separator + key);
			        System.out.println("[Generated Prefix Directory] " + newFile.getAbsolutePath());
					
			        FileUtils.writeStringToFile(newFile, prefixedContents, "UTF-8");
			        
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			System.out.println("pom.xml에 ${prefix.target.mapper.path}를 정의하지 않았습니다.");
		}
	}
	
	/**
	 * A fresh resolver per call means no table names carry over between files.
	 */
	public String appendTableNamePrefix(String sql) {
		PrefixTableNameResolver resolver = new PrefixTableNameResolver();
		
		resolver.setAdditionalTableName(TABLE_NAME_PREFIX);
		
		return resolver.replaceTableName(
				resolver.extractTableName(sql), 
				sql);
	}
	
	/**
	 * Only direct children are read, not subdirectories; a file that fails to read is still
	 * entered, with null content.
	 */
	public Map subDirList(String source){
        File dir = new File(source);
        File[] fileList = dir.listFiles();
        Map result = new HashMap<String, Object>();

        for (int i = 0; i < fileList.length; i++){
            File file = fileList[i];
            
            // xml 파일만 처리하도록 한다.
            if ( isXmlFile(file) ) {
	            System.out.println("\t 파일 이름 = " + file.getName());
	            
	            String content = null;
				try {
					content = org.codehaus.plexus.util.FileUtils.fileRead(file, "UTF-8");
				} catch (IOException e) {
					e.printStackTrace();
				}
	            
	            result.put(file.getName(), content);
            }
        }
        
		return result;
	}
	
	/**
	 * 기존 폴더 명의 파일경로를 기반으로 테이블 접두사를 적용한 새로운 경로를 생성
	 */
	public String newDirectoryName(String directory) {
		// Only the last occurrence is replaced; for example "res/mappers/oracle" yields
		// "res/mappers-prefix/oracle".
		int startIdx = -1;
		int endIdx = -1;
		String prefixMapperDir = null;

		if ( directory.contains(MAPPERS) ) {
			startIdx = directory.lastIndexOf(MAPPERS);
			endIdx = startIdx + MAPPERS.length();
			
			prefixMapperDir = "mappers-prefix";
			
		} else if ( directory.contains(MAPPER) ) {
			startIdx = directory.lastIndexOf(MAPPER);
			endIdx = startIdx + MAPPER.length();
			
			prefixMapperDir = "mapper-prefix";
		}

		return directory.substring(0, startIdx) + prefixMapperDir + directory.substring(endIdx);
	}
	
	public boolean isXmlFile(File file) {
		// A name counts as XML if it contains ".xml" anywhere, so "a.xml.bak" also matches.
		return file.isFile() && file.getName().contains(".xml");
	}
}
