/*
 * JPA entity for a registered traction vehicle, kept in Hibernate's second-level cache with
 * non-strict read-write use. The vehicle data is in plain columns, and the owner and the driver
 * are embedded value objects in the same row. Getters create those embedded objects on demand, so
 * callers can set nested fields without null checks. toVeicTracao copies the record into a new
 * MdfeVeicTracao. Equality and hashing depend only on id.
 */
package info.valnodor.erp.entity.mdfe;

import info.valnodor.erp.enums.MdfeTipoCarroceriaEnum;
import info.valnodor.erp.enums.MdfeTipoRodadoEnum;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "mdfe_veiculo")
@NoArgsConstructor
@Cache(usage = CacheConcurrencyStrategy.NONSTRICT_READ_WRITE)
@Cacheable
public class MdfeVeiculo {

	/**
	 * IDENTITY generation means the database assigns the id on insert, so a vehicle that has just
	 * been built has a null id unless one is passed in.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Setter
	@Getter
	private Long id;

	@Column(name = "veic_codigo")
	@Setter
	@Getter
	private Long codigo;

	@Column(name = "veic_tracao_cint")
	@Setter
	@Getter
	private String cint;

	@Column(name = "veic_tracao_placa")
	@Setter
	@Getter
	private String placa;

	@Column(name = "veic_tracao_renavan")
	@Setter
	@Getter
	private String renavan;

	@Column(name = "veic_tracao_tara")
	@Setter
	@Getter
	private String tara;

	@Column(name = "veic_tracao_cap_kg")
	@Setter
	@Getter
	private String capKg;

	@Column(name = "veic_tracao_cap_m3")
	@Setter
	@Getter
	private String capM3;

	@Enumerated(EnumType.STRING)
	@Column(name = "veic_tracao_tipo_rod")
	@Setter
	@Getter
	private MdfeTipoRodadoEnum tipoRod;

	@Enumerated(EnumType.STRING)
	@Column(name = "veic_tracao_tipo_car")
	@Setter
	@Getter
	private MdfeTipoCarroceriaEnum tipoCar;

	@Column(name = "veic_tracao_uf")
	@Setter
	@Getter
	private String uf;

	@Embedded
	@Setter
	private MdfeVeicTracaoProp prop;

	@Embedded
	@Setter
	private MdfeVeicTracaoCondutor cond;

	/**
	 * Hibernate may load an embedded object as null when all its columns are null; this getter
	 * then stores a new empty instance, so the result is never null.
	 */
	public MdfeVeicTracaoProp getProp() {
		if (prop == null) {
			prop = new MdfeVeicTracaoProp();
		}
		return prop;
	}

	public MdfeVeicTracaoCondutor getCond() {
		if (cond == null) {
			cond = new MdfeVeicTracaoCondutor();
		}
		return cond;
	}

	/**
	 * Reads the prop and cond fields directly instead of calling their getters, so a vehicle
	 * without owner or driver data doesn't gain empty embedded objects just by being copied.
	 */
	public MdfeVeicTracao toVeicTracao() {
		MdfeVeicTracao mdfeVeicTracao = new MdfeVeicTracao();

		// Only the driver code, name and CPF are copied; with no driver, the target's driver data
		// stays at its defaults.
		if (cond != null) {
			mdfeVeicTracao.getCond().setCodigoMotorista(cond.getCodigoMotorista());
			mdfeVeicTracao.getCond().setNome(cond.getNome());
			mdfeVeicTracao.getCond().setCpf(cond.getCpf());
		}

		if (prop != null) {
			mdfeVeicTracao.getProp().setCnpj(prop.getCnpj());
			mdfeVeicTracao.getProp().setNome(prop.getNome());
			mdfeVeicTracao.getProp().setRntrc(prop.getRntrc());
			mdfeVeicTracao.getProp().setUf(prop.getUf());
			mdfeVeicTracao.getProp().setIe(prop.getIe());
			mdfeVeicTracao.getProp().setTpProp(prop.getTpProp());
		}

		// The target's vehicle code is taken from id, not from codigo; codigo and cint aren't
		// copied.
		mdfeVeicTracao.setCodigoVeiculo(this.id);
		mdfeVeicTracao.setPlaca(this.placa);
		mdfeVeicTracao.setUf(this.uf);
		mdfeVeicTracao.setTara(this.tara);
		mdfeVeicTracao.setCapM3(this.capM3);
		mdfeVeicTracao.setCapKg(this.capKg);
		mdfeVeicTracao.setRenavan(this.renavan);
		mdfeVeicTracao.setTipoCar(this.tipoCar);
		mdfeVeicTracao.setTipoRod(this.tipoRod);

		return mdfeVeicTracao;
	}

	/**
	 * Requires a non-null id on this object, since id.equals is called on it; two distinct objects
	 * are equal only when their ids match, whatever their other fields hold.
	 */
	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof MdfeVeiculo)) return false;

		MdfeVeiculo mdfeVeiculo = (MdfeVeiculo) o;
		return id.equals(mdfeVeiculo.id);
	}

	/**
	 * Also needs a non-null id; it matches equals because both look only at id.
	 */
	@Override
	public int hashCode() {
		return id.hashCode();
	}

	/**
	 * Backs the Lombok builder; prop and cond may be passed as null, and the getters then supply
	 * empty instances.
	 */
	@Builder
	public MdfeVeiculo(final Long id, final Long codigo, final String cint, final String placa, final String renavan, final String tara, final String capKg, final String capM3, final MdfeTipoRodadoEnum tipoRod, final MdfeTipoCarroceriaEnum tipoCar, final String uf, final MdfeVeicTracaoProp prop, final MdfeVeicTracaoCondutor cond) {
		this.id = id;
		this.codigo = codigo;
		this.cint = cint;
		this.placa = placa;
		this.renavan = renavan;
		this.tara = tara;
		this.capKg = capKg;
		this.capM3 = capM3;
		this.tipoRod = tipoRod;
		this.tipoCar = tipoCar;
		this.uf = uf;
		this.prop = prop;
		this.cond = cond;
	}
}
