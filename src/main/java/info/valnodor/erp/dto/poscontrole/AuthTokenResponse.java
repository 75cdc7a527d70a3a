/*
 * Holds one JWT string, with Lombok-generated accessors, toString, builder and constructors.
 */
package info.valnodor.erp.dto.poscontrole;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@Builder
@AllArgsConstructor
public class AuthTokenResponse {
	private String jwt;
}
