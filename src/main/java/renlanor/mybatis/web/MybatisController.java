/*
 * Spring MVC controller whose three JSON-body handlers read string keys from the request map and
 * pass them to MybatisService. One lists source folders using the web application's real root
 * path. One converts a single mapper text. One converts all mapper files found under a source
 * folder into a target. The batch conversion returns a one-letter status instead of the service's
 * result. A main method runs the single-mapper conversion on a sample update statement with its
 * own service instance.
 */
package renlanor.mybatis.web;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Handler paths such as findSourceFolder.do are combined with the wildcard class-level mapping, so
 * they answer under any path containing a mybatis segment.
 */
@Controller
@RequestMapping({"**/mybatis/**/"})
public class MybatisController {
	private static final Logger LOG = LoggerFactory.getLogger(MybatisController.class);

	// Filled by the container through dependency injection; main does not use this field and
	// builds its own service.
	@Inject
	MybatisService mybatisService;

	@RequestMapping("findSourceFolder.do")
	@ResponseBody
	public List findSourceFolder(@RequestBody Map param, HttpServletRequest request) {

		// A missing root_path key gives null, which is passed to the service unchanged.
		String parent = (String)param.get("root_path");
		// Filesystem path of the web application's root; the servlet API can return null when the
		// application is not deployed as an expanded directory.
		String applcationWebapp = request.getServletContext().getRealPath("/");

		return mybatisService.findSourceFolder(parent, applcationWebapp);
	}

	@RequestMapping("convertSingleMapper.do")
	@ResponseBody
	public String convertSingleMapper(@RequestBody Map param) {
		String mapperContent = (String) param.get("value");
		String prefix = (String) param.get("prefix");
		String others = (String) param.get("others");
		try {
			// The mapper text arrives URL-encoded and is decoded as UTF-8 first, so "%3Cupdate%3E"
			// becomes "<update>" and "+" becomes a space. If decoding throws, the stack trace is
			// printed and the undecoded text is converted.
			mapperContent = URLDecoder.decode(mapperContent, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return mybatisService.convertSingleMapper(mapperContent, prefix, others);
	}

	@RequestMapping("convertMultiMapper.do")
	@ResponseBody
	public String doConvert(@RequestBody Map param, HttpServletRequest request) {
		String source = (String) param.get("source");
		String target = (String)param.get("target");
		String prefix = (String)param.get("prefix");
		String others = (String)param.get("others");

		// Starts empty and is handed to listMapperFile, then passed as is to doConvert with the
		// same source folder.
		List result = new ArrayList();

		// Stays "S" unless an IOException escapes either service call, which turns it into "F";
		// other exceptions are not caught here and propagate.
		String msg = "S";
		try {
			mybatisService.listMapperFile(source, result);
			mybatisService.doConvert(result, source, target, prefix, others);
		} catch (IOException e) {
			msg = "F";
		}

		return msg;
	}
	
	
	/**
	 * MybatisService 사용 샘플
	 */
	public static void main(String[] args) {
		
		// Sample mapper fragment that mixes an XML comment, SQL block comments, tabs, CRLF line
		// endings, a trim element and #{...} parameters around an UPDATE of one table.
		String mapperContent = " <!--  게시판 유형 UPDATE  -->  \r\n" + 
				"\t<update id=\"updateBoardAdmin\"> \r\n" + 
				"\t/* boardAdmin.updateBoardAdmin */ \r\n" + 
				"\t\tUPDATE ESCBDMT \r\n" + 
				"\t\t<trim prefix=\"set\" prefixOverrides=\",\"> \r\n" + 
				"\t\t\t\t MOD_ID = #{g.username}\t\t/*수정자 아이디*/  \r\n" + 
				"\t\t\t\t,MOD_DT = #{g.now}\t\t\t/*수정 일시*/ \r\n" + 
				"\t\t\t\t,BOARD_NM\t\t= #{p.board_nm} \t\t\t/*게시판_이름 */ \r\n" + 
				"\t\t\t\t,BOARD_DISP_NM \t= #{p.board_disp_nm} \t\t/*게시판_표시_명 */ \r\n" + 
				"\t\t\t\t,BOARD_OPN_TYP\t= #{p.board_opn_typ}\t\t/*게시판_공개_유형 */ \r\n" + 
				"\t\t\t\t,BOARD_LIST_CNT\t= #{p.board_list_cnt}\t\t/*게시판_목록_수 */ \r\n" + 
				"\t\t\t\t,BOARD_PAGE_CNT\t= #{p.board_page_cnt}\t\t/*게시판_페이지_수 */ \r\n" + 
				"\t\t\t\t,BOARD_TIT_LEN\t= #{p.board_tit_len}\t\t/*게시판_제목_길이 */ \r\n" + 
				"\t\t\t\t,POST_NO_DISP_YN\t= #{p.post_no_disp_yn}\t/*게시물_번호_보이기_여부 */ \r\n" + 
				"\t\t\t\t,REG_DT_DISP_YN\t\t= #{p.reg_dt_disp_yn}\t/*등록_일시_보이기_여부 */ \r\n" + 
				"\t\t\t\t,REG_NM_DISP_YN\t\t= #{p.reg_nm_disp_yn}\t/*등록자_명_보이기_여부 */ \r\n" + 
				"\t\t\t\t,VIEW_CNT_DISP_YN\t= #{p.view_cnt_disp_yn} /*조회_수_보이기_여부 */ \r\n" + 
				"\t\t\t\t,ATT_DISP_YN\t\t= #{p.att_disp_yn}\t\t/*첨부_보이기_여부 */ \r\n" + 
				"\t\t\t\t,CATE_DISP_YN\t\t= #{p.cate_disp_yn}\t\t/*카테고리_보이기_여부 */ \r\n" + 
				"\t\t\t\t,PRD_USE_YN\t\t\t= #{p.prd_use_yn}\t\t/*기간_사용_여부 */ \r\n" + 
				"\t\t\t\t,COMNT_USE_YN\t\t= #{p.comnt_use_yn}\t\t/*댓글_사용_여부 */ \r\n" + 
				"\t\t\t\t,CATE_USE_YN\t\t= #{p.cate_use_yn}\t\t/*카테고리_사용_여부 */ \r\n" + 
				"\t\t\t\t,SECRT_USE_YN\t\t= #{p.secrt_use_yn} \t/*비밀글_사용_여부 */ \r\n" + 
				"\t\t\t\t,ATT_USE_YN\t\t\t= #{p.att_use_yn}\t\t/*첨부_사용_여부 */ \r\n" + 
				"\t\t\t\t,ATT_SIZE\t\t\t= #{p.att_size}\t\t\t/*첨부_용량 */ \r\n" + 
				"\t\t\t\t,REPL_USE_YN\t\t= #{p.repl_use_yn}\t\t/*답글_사용_여부 */ \r\n" + 
				"\t\t\t\t,EDIT_TYP\t\t\t= #{p.edit_typ}\t\t\t/*에디터_유형 */ \r\n" + 
				"\t\t\t\t,ROLE_APPLY_YN\t\t= #{p.role_apply_yn}\t/*권한_적용_여부 */ \r\n" + 
				"\t\t\t\t,USE_YN\t\t\t\t= #{p.use_yn}\t\t\t/*사용_여부 */ \r\n" + 
				"\t\t</trim> \r\n" + 
				"\t\tWHERE SYS_ID \t= #{g.tenant} \t\t/*시스템 아이디 */ \r\n" + 
				"\t\t  AND BOARD_ID \t= #{p.board_id}\t\t/*게시판_아이디 */ \r\n" + 
				"\t</update> ";

		MybatisService service = new MybatisService();
		// Converts the sample with "@RENLANOR_TABLE_PREFIX@" as the prefix and "FC_USER_SER" as
		// the others argument, then prints the result.
		String result = service.convertSingleMapper(mapperContent, "@RENLANOR_TABLE_PREFIX@", "FC_USER_SER");
		System.out.println(result);		
	}

}
