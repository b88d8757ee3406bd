/*
 * Abstract base resolver that reads table names from SQL text, or rewrites the SQL with a prefix,
 * by handing the text to TableNameParser; subclasses supply replaceTableName. The parser field is
 * created on the first call that finds it null. The prefix method reuses that parser on later
 * calls. extractTableName builds a new parser for each later call.
 */
package renlanor.mybatis.plugin.table.strategy.resolver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import renlanor.mybatis.plugin.table.core.TableNameParser;

public abstract class ParseTableNameResolver implements TableNameResolver {

	private String additionalTableName;

	private List trimedConcernedTokens = new ArrayList();

	private List trimedIgnoredTokens = new ArrayList();

	/**
	 * Shared between both methods; extractTableName stores only the parser it creates while this
	 * is null.
	 */
	TableNameParser tableNameParser = null;

	/**
	 * sql 문에서 처리 대상이 되는 테이블명을 Parsing 하여 반환하는 함수
	 */
	public List extractTableName(String sqlText){
		Collection tables = null;
		if (tableNameParser == null) {
			tableNameParser = new TableNameParser(sqlText);
			tables = tableNameParser.tables();
		} else {
			tables = new TableNameParser(sqlText).tables();
		}
		// Copies the parser's collection into a new ArrayList so callers always get a List.
		return new ArrayList(tables);
	}


	/**
	 *  sql 문에서 처리 대상이 되는 테이블명에 대해，prefix가 추가 된 문장을 반환하는 함수
	 */
	public String extractTableNamePrefixQuery(String sqlText, String prefix){
		Collection tables = null;
		String prefixQuery = null;
		if (tableNameParser == null) {
			tableNameParser = new TableNameParser();
			// rememeberSpace must run before initialize, and restoreSpace after substitution, on
			// this same parser instance.
			sqlText = tableNameParser.rememeberSpace(sqlText);
			tableNameParser.initialize(sqlText);
			prefixQuery = tableNameParser.substitutedPrefixQuery(prefix);
			prefixQuery = tableNameParser.restoreSpace(prefixQuery);
		} else {
			sqlText = tableNameParser.rememeberSpace(sqlText);
			tableNameParser.initialize(sqlText);
			prefixQuery = tableNameParser.substitutedPrefixQuery(prefix);
			prefixQuery = tableNameParser.restoreSpace(prefixQuery);
		}
		return prefixQuery;
	}

	/**
	 * 문자열에 포함된 backslash 를 제거하는 함수
	 */
	private String trimBackslash(String value) {
		return value.replaceAll("\\\\", "");
	}

	public String getAdditionalTableName() {
		return additionalTableName;
	}

	public void setAdditionalTableName(String additionalTableName) {
		this.additionalTableName = additionalTableName;
	}

}
