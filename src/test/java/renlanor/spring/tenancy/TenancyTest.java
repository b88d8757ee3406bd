/*
 * Runs the tenancy pieces from spring-context.xml. The filter sets the tenant only for the chain
 * and switches it only on allowed URLs, keeping the choice in the HTTP session. An unknown tenant
 * goes to the failure handler. The default tenant is the TenantAware bean, and pool tasks run with
 * the submitter's tenant while the worker starts each task with none.
 */
package renlanor.spring.tenancy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import renlanor.spring.concurrent.core.ExecuteResolver;
import renlanor.spring.tenancy.context.TenancyContextHolder;
import renlanor.spring.tenancy.core.Tenant;
import renlanor.spring.tenancy.core.exception.TenantFailureHandler;
import renlanor.spring.tenancy.web.TenantService;
import renlanor.spring.tenancy.web.filter.DefaultTenancyFilter;
import renlanor.spring.tenancy.web.provider.ServiceTenantProvider;
import renlanor.spring.tenancy.web.resolver.DefaultTenantResolver;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:spring-context.xml")
public class TenancyTest {

	/** Records, in the worker, the tenant left there before TenancyExecuteResolver sets the task's one. */
	public static class WorkerProbe implements ExecuteResolver {
		/**
		 * Static and synchronized because beforeExecute runs on pool threads; String.valueOf
		 * records "null" when no tenant is set.
		 */
		static final List<Object> before = Collections.synchronizedList(new ArrayList<Object>());

		public void prepareExecute(Map<String, Object> context) {
		}

		public void beforeExecute(Map<String, Object> context) {
			// getContext makes an empty context when the thread has none, so getTenant returns
			// null instead of failing.
			before.add(String.valueOf(TenancyContextHolder.getContext().getTenant()));
		}

		public void afterExecute(Map<String, Object> context) {
		}
	}

	@Autowired
	DefaultTenancyFilter tenancyFilter;

	@Autowired
	Tenant defaultTenant;

	@Autowired
	ExecutorService executor;

	final List<String> seen = new ArrayList<String>();

	/**
	 * Records the tenant id the request sees inside the filter chain; seen is a field of each test
	 * instance and starts empty.
	 */
	final FilterChain chain = new FilterChain() {
		public void doFilter(ServletRequest request, ServletResponse response) {
			seen.add(TenancyContextHolder.getContext().getTenant().getId());
		}
	};

	/**
	 * The path is set as both URI and servlet path. After the filter returns, this thread must
	 * have no tenant left.
	 */
	private void request(DefaultTenancyFilter filter, HttpSession session, String path, String tenant) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", path);
		request.setServletPath(path);
		request.setSession(session);
		if (tenant != null) {
			request.setParameter("tenant", tenant);
		}
		filter.doFilter(request, new MockHttpServletResponse(), chain);
		assertNull(TenancyContextHolder.getContext().getTenant());
	}

	@Test
	public void filterSwitchesTenantOnAllowedUrlsAndKeepsItInTheSession() throws Exception {
		MockHttpSession session = new MockHttpSession();
		// /tenant with acme switches to acme; /board without the parameter keeps acme from the
		// session; /board with "other" is not an allowed URL, so acme stays.
		request(tenancyFilter, session, "/tenant", "acme");
		request(tenancyFilter, session, "/board", null);
		request(tenancyFilter, session, "/board", "other");
		assertEquals("[acme, acme, acme]", seen.toString());
	}

	@Test
	public void unknownTenantGoesToTheFailureHandler() throws Exception {
		final List<Exception> failures = new ArrayList<Exception>();
		// Only find is implemented, so any other call fails the test; it returns a copy of the map
		// for "acme" and null for any other id.
		ServiceTenantProvider provider = new ServiceTenantProvider();
		provider.setDefaultTenant(defaultTenant);
		provider.setTenantService(new TenantService() {
			public Map find(Map tenant) {
				return "acme".equals(tenant.get("id")) ? new HashMap(tenant) : null;
			}

			public List<Map> findAll() {
				throw new UnsupportedOperationException();
			}

			public void create(Map tenant) {
				throw new UnsupportedOperationException();
			}

			public void update(Map tenant) {
				throw new UnsupportedOperationException();
			}

			public void delete(Map tenant) {
				throw new UnsupportedOperationException();
			}
		});
		// Built by hand so the failure handler here can collect exceptions; only /tenant allows a
		// switch, through the "tenant" parameter.
		DefaultTenancyFilter filter = new DefaultTenancyFilter();
		filter.setTenantResolver(new DefaultTenantResolver());
		filter.setTenantProvider(provider);
		filter.setParamName("tenant");
		filter.setChangeableUrls(Collections.singletonList("/tenant"));
		filter.setFailureHandler(new TenantFailureHandler() {
			public void onTenantFailure(HttpServletRequest request, HttpServletResponse response, Exception exception) {
				failures.add(exception);
			}
		});

		MockHttpSession session = new MockHttpSession();
		request(filter, session, "/tenant", "acme");
		// "nobody" is not found: the handler gets one exception and the chain does not run, so
		// seen holds only acme.
		request(filter, session, "/tenant", "nobody");
		assertEquals("[acme]", seen.toString());
		assertEquals(1, failures.size());
	}

	@Test
	public void tenantAwareBeanIsTheDefaultTenant() {
		assertSame(defaultTenant, TenancyContextHolder.getDefaultTenant());
	}

	@Test
	public void poolTasksRunWithTheSubmittersTenantAndLeaveTheWorkerClear() throws Exception {
		Callable<String> tenantInTask = new Callable<String>() {
			public String call() {
				return TenancyContextHolder.getContext().getTenant().getId();
			}
		};
		// The task must see the tenant set on this thread when it is submitted.
		TenancyContextHolder.getContext().setTenant(defaultTenant.createInstance("acme"));
		try {
			assertEquals("acme", executor.submit(tenantInTask).get());
		} finally {
			TenancyContextHolder.clearContext();
		}
		// After clearContext the submitter has no tenant, and the task sees the default one.
		assertEquals("default", executor.submit(tenantInTask).get());
		// Both tasks found no tenant on the worker before theirs was set, so acme did not remain
		// there from the first task.
		assertEquals("[null, null]", WorkerProbe.before.toString());
	}
}
