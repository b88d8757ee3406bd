package renlanor.spring.tenancy.web;

import java.util.List;
import java.util.Map;

/**
 * Tenant Service
 */
public interface TenantService {

    /**
     * Find tenant
     */
    Map find(Map tenant);

    /**
     * Find all tenants
     */
    List<Map> findAll();

    /**
     * Create tenant
     */
    void create(Map tenant);

    /**
     * Update tenant
     */
    void update(Map tenant);

    /**
     * Delete tenant
     */
    void delete(Map tenant);
}
