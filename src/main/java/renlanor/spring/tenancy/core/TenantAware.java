/*
 * Abstract tenant base that, when Spring supplies the application context, fetches the Tenant bean
 * and registers it as TenancyContextHolder's default.
 */
package renlanor.spring.tenancy.core;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

import renlanor.spring.tenancy.context.TenancyContextHolder;

public abstract class TenantAware implements Tenant, ApplicationContextAware {
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// Lookup by type fails when no Tenant bean exists or several match without a primary one.
		Tenant tenant = applicationContext.getBean(Tenant.class);		
		TenancyContextHolder.setDefaultTenant(tenant);
	}
}
