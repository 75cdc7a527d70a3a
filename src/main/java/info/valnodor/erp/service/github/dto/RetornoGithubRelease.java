package info.valnodor.erp.service.github.dto;

import lombok.Getter;
import lombok.Setter;

/**
 * Part of GitHub's "latest release" answer that the update check reads, decoded with Gson, so the
 * field keeps the API's name. tag_name is the version, e.g. "v3.0.11.138".
 */
@Getter
@Setter
public class RetornoGithubRelease {

	private String tag_name;
}
