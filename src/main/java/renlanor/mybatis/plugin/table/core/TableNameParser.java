/*
 * Finds table names in SQL text or a whole mapper XML and can put a prefix in front of them.
 * initialize tokenizes the text into start/end offsets, skipping comments, string literals, #{}
 * and ${} parameters, and XML tags. It keeps the offset of each word that follows FROM, JOIN,
 * INTO, UPDATE or TABLE, or that follows a comma in a FROM list. tables() and
 * substitutedPrefixQuery read the text and offsets stored by the last initialize, so initialize
 * must run first. rememeberSpace and restoreSpace swap whitespace for delimiter words and back,
 * and tokenize ignores those delimiter words.
 */
package renlanor.mybatis.plugin.table.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import renlanor.mybatis.plugin.util.MybatisUtil;

/**
 * SQL 문장이나 Mybatis mapper XML 파일 전체에서 테이블명을 찾는다.
 * FROM, JOIN, INTO, UPDATE, TABLE 다음의 이름과 FROM 목록의 쉼표 뒤의 이름이 테이블명이다.
 * 서브쿼리, DUAL, #{} / ${} 파라미터, XML 태그, 주석(블록, 한 줄, XML) 안의 내용은 제외한다.
 */
public class TableNameParser {

	private static final Set<String> TABLE_KEYWORDS = new HashSet<String>(
			Arrays.asList("FROM", "JOIN", "INTO", "UPDATE", "TABLE"));

	/**
	 * A word in this set is never taken as a table, even right after a keyword. Examples are "FROM
	 * DUAL" and the SELECT in "INSERT INTO ... SELECT". A subquery "FROM (" yields no name because
	 * "(" is a symbol token, not a word.
	 */
	private static final Set<String> NOT_TABLE_NAMES = new HashSet<String>(
			Arrays.asList("FROM", "JOIN", "INTO", "UPDATE", "TABLE", "SELECT", "DUAL", "WHERE", "SET", "VALUES", "ON"));

	// 공백 문자와 그 문자를 대신하는 구분자 (구분자 앞뒤에 공백을 두어 토큰이 나뉘도록 한다)
	private static final String[][] SPACES = {
			{ MybatisUtil.END_LINE, MybatisUtil.END_LINE_DELIMETER },
			{ MybatisUtil.CARRIAGE_RETURN, MybatisUtil.CARRIAGE_RETURN_DELIMETER },
			{ MybatisUtil.LINE_FEED, MybatisUtil.LINE_FEED_DELIMETER },
			{ MybatisUtil.TAB, MybatisUtil.TAB_DELIMETER },
			{ MybatisUtil.SPACE, MybatisUtil.SPACE_DELIMETER } };

	/**
	 * Ends of a "--" comment. The delimiter forms are included so that comments also end correctly
	 * in text already passed through rememeberSpace.
	 */
	private static final String[] LINE_DELIMETERS = { MybatisUtil.LINE_FEED, MybatisUtil.CARRIAGE_RETURN,
			MybatisUtil.LINE_FEED_DELIMETER, MybatisUtil.CARRIAGE_RETURN_DELIMETER, MybatisUtil.END_LINE_DELIMETER };

	/**
	 * Text from the last initialize. It is null until initialize runs.
	 */
	private String sql;

	// 테이블명 토큰의 [시작, 끝] 위치
	private final List<int[]> tableTokens = new ArrayList<int[]>();

	public TableNameParser() {
	}

	public TableNameParser(String sql) {
		initialize(sql);
	}

	/**
	 * 찾은 테이블명을 처음 나온 순서대로 한 번씩 반환한다.
	 */
	public Collection<String> tables() {
		// LinkedHashSet keeps first-seen order and drops repeats. Names that differ only in case
		// stay distinct.
		Collection<String> tables = new LinkedHashSet<String>();
		for (int[] token : tableTokens) {
			tables.add(text(token));
		}
		return tables;
	}

	/**
	 * 공백 문자를 구분자로 바꾸어 문장이 토큰으로 나뉘도록 한다. restoreSpace로 되돌린다.
	 */
	public String rememeberSpace(String sql) {
		StringBuilder buffer = new StringBuilder(sql.length() * 2);
		int i = 0;
		while (i < sql.length()) {
			String[] space = findSpace(sql, i);
			if (space != null) {
				// SPACES entries are tried in order, so an earlier entry takes precedence over a
				// later one that matches at the same index.
				buffer.append(MybatisUtil.backAndForthSpace(space[1]));
				i += space[0].length();
			} else {
				buffer.append(sql.charAt(i++));
			}
		}
		return buffer.toString();
	}

	public String restoreSpace(String sql) {
		for (String[] space : SPACES) {
			// Only the padded form written by rememeberSpace is turned back into whitespace. A
			// bare delimiter word is left as is.
			sql = sql.replace(MybatisUtil.backAndForthSpace(space[1]), space[0]);
		}
		return sql;
	}

	private static String[] findSpace(String sql, int index) {
		for (String[] space : SPACES) {
			if (sql.startsWith(space[0], index)) {
				return space;
			}
		}
		return null;
	}

	public void initialize(String sql) {
		this.sql = sql;
		// Cleared so that offsets into a previous text are not kept.
		tableTokens.clear();

		List<int[]> tokens = tokenize(sql);
		for (int i = 0; i < tokens.size(); i++) {
			String keyword = text(tokens.get(i)).toUpperCase();
			if (!TABLE_KEYWORDS.contains(keyword)) {
				continue;
			}
			int j = i + 1;
			// A keyword other than FROM yields at most one name. A FROM list continues past an
			// optional AS, an optional alias word, and a comma. Example: "FROM a x, b AS y, c
			// WHERE" yields a, b and c. The list stops at the first token that is not a name, or
			// at a missing comma.
			while (j < tokens.size() && isTableName(tokens.get(j))) {
				tableTokens.add(tokens.get(j));
				if (!"FROM".equals(keyword)) {
					break;
				}
				// FROM 목록: 별칭을 건너뛰고 쉼표 뒤의 테이블명을 찾는다.
				int k = j + 1;
				if (k < tokens.size() && "AS".equalsIgnoreCase(text(tokens.get(k)))) {
					k++;
				}
				if (k < tokens.size() && isWord(tokens.get(k))) {
					k++;
				}
				if (k < tokens.size() && ",".equals(text(tokens.get(k)))) {
					j = k + 1;
				} else {
					break;
				}
			}
		}
	}

	/**
	 * initialize 한 문장의 테이블명 앞에 prefix를 붙인다. 이미 prefix로 시작하는 테이블명은 그대로 둔다.
	 */
	public String substitutedPrefixQuery(String prefix) {
		if (prefix == null) {
			return sql;
		}
		StringBuilder buffer = new StringBuilder(sql.length() + tableTokens.size() * prefix.length());
		int last = 0;
		for (int[] token : tableTokens) {
			// The prefix check is case-sensitive. A name already starting with the prefix is
			// copied unchanged.
			if (text(token).startsWith(prefix)) {
				continue;
			}
			int position = token[0];
			// Copies the text up to the start of the name, then the prefix. last moves to the
			// start of the name, so the name itself is copied in the next segment. Example: prefix
			// "T_" on "SELECT * FROM a, b" gives "SELECT * FROM T_a, T_b".
			buffer.append(sql, last, position).append(prefix);
			last = position;
		}
		return buffer.append(sql.substring(last)).toString();
	}

	private boolean isTableName(int[] token) {
		String text = text(token);
		// NOT_TABLE_NAMES is checked in upper case, so "dual" is excluded as well. Words starting
		// with "@" are never names.
		return isWord(token) && !text.startsWith("@") && !NOT_TABLE_NAMES.contains(text.toUpperCase());
	}

	private boolean isWord(int[] token) {
		// A token counts as a word when its first character is a word character. Because "." is
		// one, "s.t" is a single token and a prefix goes before "s".
		return isWordChar(sql.charAt(token[0]));
	}

	private String text(int[] token) {
		return sql.substring(token[0], token[1]);
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.' || c == '@' || c == '"' || c == '`';
	}

	/**
	 * 주석, 문자열, 파라미터, XML 태그, 공백(구분자 포함)을 건너뛰고 단어와 기호 토큰의 [시작, 끝] 위치를 반환한다.
	 */
	private static List<int[]> tokenize(String sql) {
		List<int[]> tokens = new ArrayList<int[]>();
		int length = sql.length();
		int i = 0;
		while (i < length) {
			char c = sql.charAt(i);
			// 0 stands in past the end, so the lookahead checks below fail instead of reading out
			// of range.
			char next = i + 1 < length ? sql.charAt(i + 1) : 0;
			if (Character.isWhitespace(c)) {
				i++;
			} else if (sql.startsWith(MybatisUtil.MYBATIS_COMMENT_START, i)) {
				// An unclosed comment runs to the end of the text, because skipTo then returns the
				// length.
				i = skipTo(sql, i + 4, MybatisUtil.MYBATIS_COMMENT_END);
			} else if (sql.startsWith("/*", i)) {
				i = skipTo(sql, i + 2, "*/");
			} else if (sql.startsWith("--", i)) {
				i = endOfLine(sql, i);
			} else if (sql.startsWith("<![CDATA[", i)) {
				// Only the CDATA markers are skipped. The SQL inside them is still tokenized.
				i += 9;
			} else if (sql.startsWith("]]>", i)) {
				i += 3;
			} else if (c == '<' && (Character.isLetter(next) || next == '/' || next == '?' || next == '!')) {
				i = skipTag(sql, i);
			} else if (c == '\'') {
				// Literals are skipped so that words inside quotes are never taken as names.
				i = skipQuoted(sql, i);
			} else if ((c == '#' || c == '$') && next == '{') {
				// Both parameter forms are skipped up to the first "}".
				i = skipTo(sql, i + 2, "}");
			} else if (isWordChar(c)) {
				int start = i;
				while (i < length && isWordChar(sql.charAt(i))) {
					i++;
				}
				// Delimiter words written by rememeberSpace stand for whitespace, so they are not
				// kept as tokens.
				if (!isSpaceDelimeter(sql.substring(start, i))) {
					tokens.add(new int[] { start, i });
				}
			} else {
				// Any other character becomes a one-character token, such as ",", "(" or "*". The
				// FROM-list step in initialize looks for the "," token.
				tokens.add(new int[] { i, ++i });
			}
		}
		return tokens;
	}

	private static boolean isSpaceDelimeter(String word) {
		for (String[] space : SPACES) {
			if (space[1].equals(word)) {
				return true;
			}
		}
		return false;
	}

	private static int skipTo(String sql, int from, String end) {
		int index = sql.indexOf(end, from);
		return index < 0 ? sql.length() : index + end.length();
	}

	/**
	 * Returns the earliest line delimiter, leaving it for the next scan step. With no delimiter it
	 * returns the end of the text.
	 */
	private static int endOfLine(String sql, int from) {
		int end = sql.length();
		for (String delimeter : LINE_DELIMETERS) {
			int index = sql.indexOf(delimeter, from);
			if (index >= 0 && index < end) {
				end = index;
			}
		}
		return end;
	}

	/**
	 * A quoted attribute value may contain ">" without ending the tag. For example, <if test="a >
	 * b"> ends at its last ">".
	 */
	private static int skipTag(String sql, int from) {
		char quote = 0;
		for (int i = from + 1; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '"' || c == '\'') {
				quote = c;
			} else if (c == '>') {
				return i + 1;
			}
		}
		return sql.length();
	}

	private static int skipQuoted(String sql, int from) {
		int i = from + 1;
		while (i < sql.length()) {
			if (sql.charAt(i) == '\'') {
				// A doubled quote is an escaped quote inside the literal, so 'it''s' is one
				// literal. An unclosed literal runs to the end of the text.
				if (i + 1 < sql.length() && sql.charAt(i + 1) == '\'') {
					i += 2;
					continue;
				}
				return i + 1;
			}
			i++;
		}
		return sql.length();
	}
}
