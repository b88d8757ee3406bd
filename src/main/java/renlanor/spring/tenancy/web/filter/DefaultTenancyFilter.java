/*
 * Servlet filter that lets a request switch tenant and then makes the current tenant available for
 * the rest of the request. When the request carries the tenant parameter on an allowed path, the
 * provider looks the tenant up and the resolver stores it. Every request that reaches
 * resolveTenancy then gets a fresh context holding the resolver's tenant, and that context is
 * cleared in a finally block once the chain returns or throws. A failed lookup goes to the failure
 * handler, and the chain is not invoked.
 */
package renlanor.spring.tenancy.web.filter;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.filter.GenericFilterBean;

import renlanor.spring.tenancy.context.TenancyContext;
import renlanor.spring.tenancy.context.TenancyContextHolder;
import renlanor.spring.tenancy.core.Tenant;
import renlanor.spring.tenancy.core.exception.TenantFailureHandler;
import renlanor.spring.tenancy.core.provider.TenantProvider;
import renlanor.spring.tenancy.core.resolver.TenantResolver;

/**
 * Tenancy Filter
 */
public class DefaultTenancyFilter extends GenericFilterBean {

	// TenantResolver
	TenantResolver tenantResolver;

	// TenantProvider
	private TenantProvider tenantProvider;
	
	// 逻辑租户参数名
	String paramName;
	
	// 可变更租户的url列表
	List changeableUrls;
	
	// 租户查找失败处理
	TenantFailureHandler failureHandler;

	/**
	 * @return the tenantResolver
	 */
	public TenantResolver getTenantResolver() {
		return tenantResolver;
	}

	/**
	 * @param tenantResolver the tenantResolver to set
	 */
	public void setTenantResolver(TenantResolver tenantResolver) {
		this.tenantResolver = tenantResolver;
	}

	/**
	 * @return the tenantProvider
	 */
	public TenantProvider getTenantProvider() {
		return tenantProvider;
	}

	/**
	 * @param tenantProvider the tenantProvider to set
	 */
	public void setTenantProvider(TenantProvider tenantProvider) {
		this.tenantProvider = tenantProvider;
	}

	/**
	 * @return the paramName
	 */
	public String getParamName() {
		return paramName;
	}

	/**
	 * @param paramName the paramName to set
	 */
	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	/**
	 * @return the changeableUrls
	 */
	public List getChangeableUrls() {
		return changeableUrls;
	}

	/**
	 * @param changeableUrls the changeableUrls to set
	 */
	public void setChangeableUrls(List changeableUrls) {
		this.changeableUrls = changeableUrls;
	}

	/**
	 * @return the failureHandler
	 */
	public TenantFailureHandler getFailureHandler() {
		return failureHandler;
	}

	/**
	 * @param failureHandler the failureHandler to set
	 */
	public void setFailureHandler(TenantFailureHandler failureHandler) {
		this.failureHandler = failureHandler;
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
			ServletException {
		// 获取参数中的租户信息
		String newTenant = request.getParameter(paramName);
		// 如果租户参数不为空且URL允许变更租户
		if (newTenant != null && isAllowUrl(request)) {
			// Starts as null only so it is definitely assigned; the failure path returns before
			// candidate is used.
			Tenant candidate = null;
			try {
				// 查找租户信息
				candidate = tenantProvider.findTenant(newTenant);
			}catch (Exception e) {
				// 失败处理
				failureHandler.onTenantFailure((HttpServletRequest) request, (HttpServletResponse) response, e);
				// Returning here skips resolveTenancy and chain.doFilter, so later filters and the
				// target never run and the response is left to the failure handler.
				return;
			}
			// 变更租户
			changeTenancy(request, response, candidate);
		}
		// 租户解析
		resolveTenancy(request);
		// The finally block clears the context even when the chain throws; resolveTenancy sits
		// outside it because setContext is its last step.
		try {
			// 拦截器链传播
			chain.doFilter(request, response);
		} finally {
			// 租户清理
			clearTenancyContext();
		}
	}

	/**
	 * Only persists the tenant through the resolver; the context is built afterwards by
	 * resolveTenancy, which reads back what setTenant stored.
	 */
	private void changeTenancy(ServletRequest request, ServletResponse response, Tenant tenant) {
		// 变更租户
		tenantResolver.setTenant((HttpServletRequest) request, (HttpServletResponse) response, tenant);
	}

	/**
	 * A new empty context is created for each request instead of changing any context already
	 * held.
	 */
	private void resolveTenancy(ServletRequest request) {
		// 生成空上下文
		TenancyContext tenancyContext = TenancyContextHolder.createEmptyContext();
		// 解析租户
		Tenant tenant = tenantResolver.resolveTenant((HttpServletRequest) request);
		// 租户设置
		tenancyContext.setTenant(tenant);
		// 更新租户上下文
		TenancyContextHolder.setContext(tenancyContext);
	}

	private void clearTenancyContext() {
		// 租户上下文清理
		TenancyContextHolder.clearContext();
	}

	/**
	 * 是否为可改变租户信息的URL
	 *
	 * @param request
	 * @return
	 */
	private boolean isAllowUrl(ServletRequest request) {
		// Matching is a substring test on the servlet path: the entry "/login" matches
		// "/app/login/form" as well as "/login". An empty list allows no change.
		HttpServletRequest req = (HttpServletRequest) request;
		for (Iterator it = changeableUrls.iterator(); it.hasNext();) {
			String url = (String) it.next();
			if (req.getServletPath().contains(url)) {
				return true;
			}
		}
		// With no match the tenant parameter is ignored and the tenant already stored by the
		// resolver stays in effect.
		return false;
	}

	

}
