/*
 * Inserts the configured additional table name in front of each listed table name in the SQL,
 * skipping names that already contain it.
 */
package renlanor.mybatis.plugin.table.strategy.resolver;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import renlanor.mybatis.plugin.util.MybatisUtil;

public class PrefixTableNameResolver extends ParseTableNameResolver {

    public String replaceTableName(List tables, String sqlText) {
        String prefix = this.getAdditionalTableName();

        for (Iterator iter = tables.iterator(); iter.hasNext();) {
            String tableName = (String) iter.next();
            /**
             * prefix가 있을 경우는 처리하지 않음
             */
            if (tableName.contains(prefix)) {
                continue;
            }
            // For table EMP and prefix P_, "FROM\t\tEMP," becomes "FROM P_EMP,": the whole
            // whitespace run is replaced by one space; EMPLOYEE is left alone because of the
            // word-character lookahead.
            Pattern pattern = Pattern.compile("\\s+" + Pattern.quote(tableName) + "(?!\\w)");
            Matcher matcher = pattern.matcher(sqlText);

            /**
             * 테이블 명 앞에 공백을 넣어 prefix를 삽입
             */
            sqlText = matcher.replaceAll(Matcher.quoteReplacement(MybatisUtil.SPACE + prefix + tableName));
        }

        return sqlText;
    }

}
