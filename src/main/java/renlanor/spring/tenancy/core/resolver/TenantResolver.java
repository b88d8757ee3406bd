package renlanor.spring.tenancy.core.resolver;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import renlanor.spring.tenancy.core.Tenant;

/**
 * resolve tenant information on the current context.
 * 
 * @see Tenant
 */
public interface TenantResolver {
    
    /**
     * resolve the current tenant
     * 
     * @param request
     * @return current tenant information
     */
    public Tenant resolveTenant(HttpServletRequest request);

    /**
     * set tenant
     * 
     * @param request
     * @param response
     * @param tenant tenant to be set
     */
    public void setTenant(HttpServletRequest request, HttpServletResponse response, Tenant tenant);
    
}
