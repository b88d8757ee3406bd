/*
 * Posts JSON bodies through MockMvc to the /mybatis endpoints of the web context in
 * mybatis-servlet.xml. Single-mapper conversion prefixes every table except those named in
 * "others". Folder conversion copies a tree under the target and answers "S" or "F", and folder
 * listing returns the absolute paths of subfolders. The controller's sample main must print the
 * marker before its table.
 */
package renlanor.mybatis.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.ibatis.io.Resources;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import com.fasterxml.jackson.databind.ObjectMapper;

import renlanor.Printed;

@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:mybatis-servlet.xml")
public class MybatisControllerTest {

	@Autowired
	WebApplicationContext context;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	MockMvc mvc;

	String memo;

	@Before
	public void setUp() throws Exception {
		// A fresh MockMvc per test, plus the memo mapper text used as input.
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
		memo = FileUtils.readFileToString(Resources.getResourceAsFile("mapper/memo.xml"), "UTF-8");
	}

	/**
	 * Keys and values alternate, so an odd number of arguments fails; the response must be 200 and
	 * its body is returned.
	 */
	private String call(String url, Object... keyValues) throws Exception {
		Map<String, Object> body = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			body.put((String) keyValues[i], keyValues[i + 1]);
		}
		return mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(new ObjectMapper().writeValueAsString(body)))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
	}

	@Test
	public void convertSingleMapperPrefixesAllButTheOtherTables() throws Exception {
		// The mapper is sent URL-encoded and the reply is the converted text as is; with MEMO_LOG
		// listed under others, only "FROM MEMO M" changes.
		String result = call("/mybatis/convertSingleMapper.do", "value", URLEncoder.encode(memo, "UTF-8"), "prefix", "T1_",
				"others", "MEMO_LOG");
		assertEquals(memo.replace("FROM MEMO M", "FROM T1_MEMO M"), result);
		// The whole name, $ included, gets the prefix.
		assertEquals("SELECT * FROM T1_V$SESSION", call("/mybatis/convertSingleMapper.do", "value", "SELECT * FROM V$SESSION", "prefix", "T1_"));
	}

	@Test
	public void convertMultiMapperConvertsAFolderTree() throws Exception {
		File source = folder.newFolder("src");
		FileUtils.writeStringToFile(new File(source, "board/memo.xml"), memo, "UTF-8");
		File target = new File(folder.getRoot(), "out");

		// "S" on success; the file keeps its path relative to the source, board/memo.xml.
		assertEquals("S", call("/mybatis/convertMultiMapper.do", "source", source.getPath(), "target", target.getPath(),
				"prefix", "T1_", "others", "MEMO"));
		// With MEMO excluded only MEMO_LOG gets the prefix.
		assertEquals(memo.replace(" MEMO_LOG", " T1_MEMO_LOG"),
				FileUtils.readFileToString(new File(target, "board/memo.xml"), "UTF-8"));
		// A source that is not a folder answers "F".
		assertEquals("F", call("/mybatis/convertMultiMapper.do", "source", new File(folder.getRoot(), "none").getPath(),
				"target", target.getPath(), "prefix", "T1_"));

		// The JSON array of absolute paths of the direct subfolders of root_path, here just board.
		assertEquals("[\"" + new File(source, "board").getAbsolutePath() + "\"]",
				call("/mybatis/findSourceFolder.do", "root_path", source.getPath()));
	}

	@Test
	public void mainPrintsTheSampleWithTheMarkerBeforeItsTable() throws Exception {
		String printed = Printed.by(() -> MybatisController.main(new String[0]));
		// Two parts means the marker appears exactly once and not at the very end.
		assertEquals(2, printed.split("@RENLANOR_TABLE_PREFIX@").length);
		assertTrue(printed.contains("UPDATE @RENLANOR_TABLE_PREFIX@ESCBDMT \r\n"));
	}
}
