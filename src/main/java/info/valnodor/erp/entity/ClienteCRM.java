/*
 * Carries one customer record as a plain bean of three int fields and eight String fields. Each
 * field has a getter and setter that assign directly and validate nothing, and toString renders
 * all of them.
 */
package info.valnodor.erp.entity;

public class ClienteCRM {

    /**
     * These fields have no access modifier, so other classes in this package can read and write
     * them directly without going through the setters.
     */
    int id;
    String name, fantasy, cnpjCpf, stateRegistration, chave;
    /**
     * situation and updateAutomatic are plain ints, so an unset record reads 0 and cannot be told
     * apart from one explicitly set to 0.
     */
    int situation;
    /**
     * expirationDate is kept as raw text; nothing here parses or checks its format, so any date
     * comparison must parse it first.
     */
    String accessKey, expirationDate,versao;
    int updateAutomatic;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFantasy() {
        return fantasy;
    }

    public void setFantasy(String fantasy) {
        this.fantasy = fantasy;
    }

    public String getCnpjCpf() {
        return cnpjCpf;
    }

    public void setCnpjCpf(String cnpjCpf) {
        this.cnpjCpf = cnpjCpf;
    }

    public String getStateRegistration() {
        return stateRegistration;
    }

    public void setStateRegistration(String stateRegistration) {
        this.stateRegistration = stateRegistration;
    }

    public String getChave() {
        return chave;
    }

    public void setChave(String chave) {
        this.chave = chave;
    }

    public int getSituation() {
        return situation;
    }

    public void setSituation(int situation) {
        this.situation = situation;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    public int getUpdateAutomatic() {
        return updateAutomatic;
    }

    public void setUpdateAutomatic(int updateAutomatic) {
        this.updateAutomatic = updateAutomatic;
    }

    /**
     * Prints all eleven fields in declaration order after the fixed label "ModelCRMCliente", with
     * strings unquoted and nulls shown as null; for example, a fresh object yields id=0, name=null
     * and so on.
     */
    @Override
    public String toString() {
        return "ModelCRMCliente{" +
                "id=" + id +
                ", name=" + name +
                ", fantasy=" + fantasy +
                ", cnpjCpf=" + cnpjCpf +
                ", stateRegistration=" + stateRegistration +
                ", chave=" + chave +
                ", situation=" + situation +
                ", accessKey=" + accessKey +
                ", expirationDate=" + expirationDate +
                ", versao=" + versao +
                ", updateAutomatic=" + updateAutomatic +
                '}';
    }
}
