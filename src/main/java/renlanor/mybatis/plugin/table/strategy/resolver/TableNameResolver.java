/*
 * Contract for listing table names in SQL and producing prefixed SQL, with the prefix set through
 * setAdditionalTableName.
 */
package renlanor.mybatis.plugin.table.strategy.resolver;

import java.util.List;

public interface TableNameResolver {
	public List extractTableName(String sqlText);

	public String extractTableNamePrefixQuery(String sqlText, String prefix);

	public String replaceTableName(List tables, String sqlText);

	public void setAdditionalTableName(String tableName);
}
