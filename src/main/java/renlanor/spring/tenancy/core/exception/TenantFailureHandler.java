/*
 * Callback for writing the HTTP response when tenant handling fails, given the request, the
 * response and the exception raised.
 */
package renlanor.spring.tenancy.core.exception;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface TenantFailureHandler {
	void onTenantFailure(HttpServletRequest request, HttpServletResponse response, Exception exception) throws IOException, ServletException;
}
