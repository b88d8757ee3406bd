/*
 * Replaces fixed marker strings in SQL text with a configured prefix and postfix, and leaves the
 * SQL untouched when disabled. The marker strings are static, so changing the prefix marker
 * through the "prefixDelimeter" property changes it for every instance, while prefix, postfix and
 * the disable flag are kept per instance.
 */
package renlanor.mybatis.plugin.table.strategy;

import java.util.Iterator;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SQL 쿼리 내에 간단하게 테이블prefix를 매핑하기 위한 변환작업 Strategy 클래스
 * 
 */
public class SubstitutionModifyStrategy implements ModifyStrategy {

	private static final Logger LOG = LoggerFactory.getLogger(SubstitutionModifyStrategy.class);

	/**
	 * No property key sets the postfix marker here; setPOSTFIX_DELIMETER is the way to change it.
	 */
	public static String PREFIX_DELIMETER = "@RENLANOR_TABLE_PREFIX@";
	public static String POSTFIX_DELIMETER = "@RENLANOR_TABLE_POSTFIX@";

	/**
	 * Because the defaults are empty, markers are simply removed when no prefix or postfix is
	 * configured.
	 */
	private String prefix = "";
	private String postfix = "";
	private boolean disable = false;

	@Override
	public String proceed(String sqlText, Object[] args) {
		if (this.isDisable()) {
			return sqlText;
		}

		return modifyQuery(sqlText);
	}

	public String modifyQuery(final String query) {
		String temp = query;
		if (temp.indexOf(PREFIX_DELIMETER) >= 0) {
			temp = temp.replace(PREFIX_DELIMETER, this.prefix);
		}

		if (temp.indexOf(POSTFIX_DELIMETER) >= 0) {
			temp = temp.replace(POSTFIX_DELIMETER, this.postfix);
		}
		return temp;
	}

	@Override
	public void setProperties(Properties properties) {
		for (Iterator iter = properties.keySet().iterator(); iter.hasNext();) {
			final String propKey = (String) iter.next();
			// The same "prefix" value is also read by the table-name strategy, since both receive
			// one Properties object.
			if (propKey.equals("prefix")) {
				this.setPrefix(properties.getProperty("prefix"));
			} else if (propKey.equals("post")) {
				this.setPostfix(properties.getProperty("post"));
			} else if (propKey.equals("prefixDelimeter")) {
				setPREFIX_DELIMETER(properties.getProperty("prefixDelimeter"));
			} else if (propKey.equals("disableSubstitution")) {
				// Boolean.parseBoolean yields true only for "true", ignoring case; any other value
				// leaves substitution enabled.
				setDisable(Boolean.parseBoolean(properties.getProperty("disableSubstitution")));
			}
		}
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getPostfix() {
		return postfix;
	}

	public void setPostfix(String postfix) {
		this.postfix = postfix;
	}

	public static String getPREFIX_DELIMETER() {
		return PREFIX_DELIMETER;
	}

	public static void setPREFIX_DELIMETER(final String prefixDelimeter) {
		PREFIX_DELIMETER = prefixDelimeter;
	}

	public static String getPOSTFIX_DELIMETER() {
		return POSTFIX_DELIMETER;
	}

	public static void setPOSTFIX_DELIMETER(final String postfixDelimeter) {
		POSTFIX_DELIMETER = postfixDelimeter;
	}

	public void setDisable(boolean disable) {
		this.disable = disable;
	}

	public boolean isDisable() {
		return disable;
	}
}
