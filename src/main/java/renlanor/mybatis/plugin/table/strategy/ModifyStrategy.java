package renlanor.mybatis.plugin.table.strategy;

import java.util.Properties;

/**
 * Mybatis Interceptor를 이용하여 전달받은 sql 쿼리를 변환하기 위한 실행 전략 인터페이스. 
 * 전달받은 sql을 이 전략에 따라 변환하여 질의할 쿼리 실행 및 처리
 * 
 */
public abstract interface ModifyStrategy {

	/**
	 * Receives the interceptor's full property set; each strategy reads only its own keys.
	 */
	public abstract void setProperties(Properties properties);

	/**
	 * 전달받은 sql 쿼리를 실행 전략대로 변환처리를 수행한다.
	 * 
	 * @param sqlText 원본 sql 질의 쿼리
	 * @param args Mybatis 인터셉터가 전달받은 호출 인자
	 * @return 변환 처리된 sql 질의 쿼리 
	 */
	public abstract String proceed(String sqlText, Object[] args);
}
