/*
 * Shared constants for the plugin, as one holder. It has fixed argument positions, marker tokens
 * with matching whitespace and XML comment literals, a list of module namespace names and a helper
 * that pads text with spaces.
 */
package renlanor.mybatis.plugin.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MybatisUtil {
	/**
	 * Fixed positions 0, 1 and 2, named for the mapped statement, parameter and row bounds.
	 */
	public static final int MAPPED_STATEMENT_INDEX = 0;
	public static final int PARAMETER_INDEX = 1;
	public static final int ROWBOUNDS_INDEX = 2;

	/**
	 * Each marker token here has a literal below with the same base name, for example
	 * END_LINE_DELIMETER and END_LINE, which is "\r\n".
	 */
	public static final String END_LINE_DELIMETER = "@end_line@";
	public static final String CARRIAGE_RETURN_DELIMETER = "@carriage_return@";
	public static final String LINE_FEED_DELIMETER = "@line_feed@";
	public static final String TAB_DELIMETER = "@tab@";
	public static final String SPACE_DELIMETER = "@space@";
	public static final String MYBATIS_COMMENT_START_DELIMETER = "@comment_start@";
	public static final String MYBATIS_COMMENT_END_DELIMETER = "@comment_end@";

	/**
	 * REGEX_SPACE is a regular expression matching a run of one or more whitespace characters,
	 * unlike SPACE, which is a single literal space.
	 */
	public static final String REGEX_SPACE = "\\s+";
	public static final String END_LINE = "\r\n";
	public static final String CARRIAGE_RETURN = "\r";
	public static final String LINE_FEED = "\n";
	public static final String TAB = "\t";
	public static final String SPACE = " ";

	/**
	 * XML comment open and close markers, paired with the two comment marker tokens above.
	 */
	public static final String MYBATIS_COMMENT_START = "<!--";
	public static final String MYBATIS_COMMENT_END = "-->";

	public static final String RENLANOR_CALENDAR_NAMESPACE = "calendar";
	public static final String RENLANOR_HINT_NAMESPACE = "hint";
	public static final String RENLANOR_IFPROXY_NAMESPACE = "ifproxy";
	public static final String RENLANOR_LICENSE_NAMESPACE = "license";
	public static final String RENLANOR_LOGGING_ACCESS_NAMESPACE = "logging-access";
	public static final String RENLANOR_LOGGING_LOG_NAMESPACE = "log";
	public static final String RENLANOR_MEMO_NAMESPACE = "memo";
	public static final String RENLANOR_MESSAGESOURCE_NAMESPACE = "messagesource";
	public static final String RENLANOR_MYAPP_NAMESPACE = "myapp";
	public static final String RENLANOR_PORTAL_PORTAL_NAMESPACE = "portal";
	public static final String RENLANOR_PORTAL_PORTLET_NAMESPACE = "portlet";
	public static final String RENLANOR_SCHEDULER_NAMESPACE = "scheduler";
	public static final String RENLANOR_SCHEDULER_LOG_NAMESPACE = "logging-quartz";
	public static final String RENLANOR_SESSION_MANAGEMENT_NAMESPACE = "session";
	public static final String RENLANOR_UPLOAD_NAMESPACE = "upload";
	public static final String RENLANOR_UPLOAD_OBS_NAMESPACE = "attachment-obs";
	public static final String RENLANOR_UPLOAD_ATTACHMENT_NAMESPACE = "attachment";

	public static final String RENLANOR_LIBARARY_MANAGEMENT_LOG_NAMESPACE = "librarylog";
	public static final String RENLANOR_LIBARARY_MANAGEMENT_MSG_NAMESPACE = "librarymsg";


	/**
	 * Holds all 19 namespace constants declared above. It is wrapped in a new ArrayList, so
	 * although the field is final the list can still be added to or removed from, unlike the
	 * fixed-size list from Arrays.asList.
	 */
	public static final List RENLANOR_MODULE_NAMESPACE =
		new ArrayList(Arrays.asList(RENLANOR_CALENDAR_NAMESPACE, RENLANOR_HINT_NAMESPACE

			, RENLANOR_IFPROXY_NAMESPACE, RENLANOR_LIBARARY_MANAGEMENT_LOG_NAMESPACE


			, RENLANOR_LIBARARY_MANAGEMENT_MSG_NAMESPACE, RENLANOR_LICENSE_NAMESPACE, RENLANOR_LOGGING_ACCESS_NAMESPACE, RENLANOR_LOGGING_LOG_NAMESPACE

			, RENLANOR_MEMO_NAMESPACE, RENLANOR_MESSAGESOURCE_NAMESPACE, RENLANOR_MYAPP_NAMESPACE, RENLANOR_PORTAL_PORTAL_NAMESPACE

			, RENLANOR_PORTAL_PORTLET_NAMESPACE, RENLANOR_SCHEDULER_NAMESPACE, RENLANOR_SCHEDULER_LOG_NAMESPACE, RENLANOR_SESSION_MANAGEMENT_NAMESPACE

			, RENLANOR_UPLOAD_NAMESPACE, RENLANOR_UPLOAD_OBS_NAMESPACE, RENLANOR_UPLOAD_ATTACHMENT_NAMESPACE));

	/**
	 * text 앞뒤에 space 를 삽입한다.
	 */
	public static String backAndForthSpace(String text){
		// backAndForthSpace("EMP") returns " EMP ". A null text yields " null " through string
		// concatenation.
		return SPACE + text + SPACE;
	}
}
