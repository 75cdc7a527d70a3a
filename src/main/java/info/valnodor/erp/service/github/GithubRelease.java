/*
 * Feign interface for the GitHub latest-release endpoint; the token and projeto arguments fill in
 * the authorization header and the repository path.
 */
package info.valnodor.erp.service.github;

import feign.Headers;
import feign.Param;
import feign.RequestLine;

import info.valnodor.erp.service.github.dto.RetornoGithubRelease;

public interface GithubRelease {
      @Headers({"authorization: token {token}"})
	  @RequestLine("GET /repos/example-owner/{projeto}/releases/latest")
	  public RetornoGithubRelease consultaWrapper(@Param("token") String token, @Param("projeto") String projeto);
}
