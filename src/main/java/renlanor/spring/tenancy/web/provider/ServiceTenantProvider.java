package renlanor.spring.tenancy.web.provider;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import renlanor.spring.tenancy.core.Tenant;
import renlanor.spring.tenancy.core.provider.TenantProvider;
import renlanor.spring.tenancy.web.TenantService;

/**
 * Tenant provider
 * @see Tenant
 */
public class ServiceTenantProvider implements TenantProvider {

    // empty tenant
    Tenant defaultTenant;

    // TenantService
    TenantService tenantService;

    /**
     * @return the defaultTenant
     */
    public Tenant getDefaultTenant() {
        return defaultTenant;
    }

    /**
     * @param defaultTenant the defaultTenant to set
     */
    public void setDefaultTenant(Tenant defaultTenant) {
        this.defaultTenant = defaultTenant;
    }

    /**
     * @return the tenantService
     */
    public TenantService getTenantService() {
        return tenantService;
    }

    /**
     * @param tenantService the tenantService to set
     */
    public void setTenantService(TenantService tenantService) {
        this.tenantService = tenantService;
    }

    /* (non-Javadoc)
     * @see renlanor.spring.tenancy.core.provider.TenantProvider#findTenant()
     */
    @Override
    public Tenant findTenant(Object tenantIdentity) {

        // tenant key
        String key = tenantIdentity.toString();
        // create new tenant instance
        Tenant tenant = defaultTenant.createInstance(key);
        // instance to map
        ObjectMapper oMapper = new ObjectMapper();
        // The prototype built from the key becomes a Map so the service can match on its
        // properties; the result is converted back to defaultTenant's concrete class.
        Map tenantMap = oMapper.convertValue(tenant, Map.class);
        // look up tenant
        tenantMap = tenantService.find ( tenantMap );

        // A null result means the key is unknown; this exception is what sends the filter to its
        // failure handler instead of switching tenant.
        if ( tenantMap == null ) {
            throw new RuntimeException("'" + key + "' is not available tenancy");
        }

        // conversion map to instance
        return oMapper.convertValue(tenantMap, defaultTenant.getClass());
    }
}
