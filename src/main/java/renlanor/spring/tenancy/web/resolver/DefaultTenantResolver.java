/*
 * Keeps the chosen tenant in the HTTP session and reads it back on later requests. setTenant
 * writes it under a key qualified by the class name, and resolveTenant reads that key, falling
 * back to a configured default when the session has no tenant.
 */
package renlanor.spring.tenancy.web.resolver;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.util.WebUtils;

import renlanor.spring.tenancy.core.Tenant;
import renlanor.spring.tenancy.core.resolver.TenantResolver;

/**
 * TenantResolver
 *  - resolve a tenant according to the current context. 
 */
public class DefaultTenantResolver implements TenantResolver {

    /**
     * 租户存储key
     */
    public static final String TENANT_SESSION_ATTRIBUTE_NAME = DefaultTenantResolver.class.getName()
            + ".TENANT";

    /**
     * Returned whenever the session lacks the attribute; it stays null if never configured.
     */
    private Tenant defaultTenant;

    public Tenant getDefaultTenant() {
        return defaultTenant;
    }

    public void setDefaultTenant(Tenant defaultTenant) {
        this.defaultTenant = defaultTenant;
    }

    /* (non-Javadoc)
     * @see renlanor.spring.tenancy.core.resolver.TenantResolver#resolveTenant()
     */
    @Override
    public Tenant resolveTenant(HttpServletRequest request) {
        // tenantはsessionから取得
        Tenant tenant = (Tenant) WebUtils.getSessionAttribute(request, TENANT_SESSION_ATTRIBUTE_NAME);
        // null check
        if ( tenant == null ) {
            // For example, on a first request without the tenant parameter the session holds
            // nothing, so this same default instance is returned and nothing is written to the
            // session.
            tenant = getDefaultTenant();
        }
        return tenant;
    }
    
    /* (non-Javadoc)
     * @see renlanor.spring.tenancy.core.resolver.TenantResolver#setTenant()
     */
    @Override
    public void setTenant(HttpServletRequest request, HttpServletResponse response, Tenant tenant) {
        // 租户信息放入session
        WebUtils.setSessionAttribute(request, TENANT_SESSION_ATTRIBUTE_NAME, tenant);
    }
}
