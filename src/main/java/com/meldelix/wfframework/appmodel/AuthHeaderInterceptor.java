/*
 * Adds identifying headers to each outgoing HTTP request. The current user's signature goes into
 * Authorization only when both the user and the signature exist. The access token goes into
 * X-Access-Token only while networking reports a login. User-Agent is always set. The framework
 * ServiceLocator supplies the user, and the imported toybox ServiceLocator supplies networking and
 * reporting.
 */
package com.meldelix.wfframework.appmodel;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.toybox.analytics.RequestInterceptor;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.model.User;

import org.apache.http.HttpRequest;

public final class AuthHeaderInterceptor
  implements RequestInterceptor
{
  @Override
  public final void decorate(HttpRequest paramHttpRequest)
  {
    User localUser = com.meldelix.wfframework.ServiceLocator.getMainModel()
        .getCurrentUser();
    if (localUser != null)
    {
      String localObject = localUser.getSignature();
      if (localObject != null)
      {
        paramHttpRequest.setHeader("Authorization", localObject);
      }
    }
    if (ServiceLocator.getNetworking().isLoggedIn())
    {
      paramHttpRequest.setHeader("X-Access-Token",
          ServiceLocator.getNetworking().getAccessToken());
    }
    // Software code and variant are joined with no separator, then a slash and the version name;
    // e.g. code A, variant B and version V give AB/V.
    StringBuilder localObject = new StringBuilder()
    	.append(ServiceLocator.getReporter().getSoftwareCode())
    	.append(WFApplication.getVariant(WFApplication.getInstance())).append("/").append(ServiceLocator.getReporter().getVersionName());
    paramHttpRequest.setHeader("User-Agent", localObject.toString());
  }
}
