/*
 * Storage policy behind TenancyContextHolder: reads, replaces, clears and creates empty tenant
 * contexts.
 */
package renlanor.spring.tenancy.context;

public interface TenancyContextHolderStrategy {
	void clearContext();
	TenancyContext getContext();
	
	void setContext(TenancyContext context);
	TenancyContext createEmptyContext();
	
}
