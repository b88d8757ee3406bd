package renlanor.spring.tenancy.core.provider;

import renlanor.spring.tenancy.core.Tenant;

/**
 * Tenant provider
 *  - return available tenant
 * 
 * @see Tenant
 */
public interface TenantProvider {

    /**
     * find available tenant.
     * throws RuntimeException when the tenant identity is not available.
     *
     * @return available tenant
     */
    public Tenant findTenant(Object tenantIdentity);
}
