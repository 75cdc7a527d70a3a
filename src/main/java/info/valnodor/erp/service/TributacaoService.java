/*
 * Keeps a local table of tax classification rows (ClasseTributaria) in step with a remote tax
 * query and lets callers search that table. consumirTributacoes checks the remote response shape
 * against CstDTO and raises an alert on mismatch, then fetches the list and, for each CST and each
 * classification under it, either updates the row found by CST code plus classification code or
 * builds and saves a new one. Three of the read methods share one Specification built from a
 * ClasseTributariaQueryDTO, so a new filter field only takes effect once it is added there. The
 * two sync helpers map the same fields, so a field added to one must be added to the other.
 */
package info.valnodor.erp.service;

import br.com.swconsultoria.nfe.ConsultaTributacao;
import br.com.swconsultoria.nfe.dom.ConfiguracoesNfe;

import com.fasterxml.jackson.core.type.TypeReference;

import info.valnodor.erp.controller.ConfigController;
import info.valnodor.erp.dto.tributacao.ClasseTributariaQueryDTO;
import info.valnodor.erp.dto.tributacao.ClassificacaoTributariaDTO;
import info.valnodor.erp.dto.tributacao.CstDTO;
import info.valnodor.erp.entity.ClasseTributaria;
import info.valnodor.erp.enums.ClassTribTipoAliquotaEnum;
import info.valnodor.erp.exception.MainException;
import info.valnodor.erp.repository.ClasseTributariaRepository;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.SpecificationUtil;
import info.valnodor.erp.view.ENotificacao;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.persistence.criteria.Predicate;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Lombok's RequiredArgsConstructor makes a constructor for the single final field, so Spring
 * injects the repository through it.
 */
@Service
@RequiredArgsConstructor
public class TributacaoService {

    /**
     * The only dependency: every read and every write in this service goes through this
     * repository.
     */
    private final ClasseTributariaRepository classeTributariaRepository;

    /**
     * Runs in a read-only transaction and delegates to the repository; the result is true only for
     * a CST code that has a row with indTribRegular set, a flag the sync fills from the
     * classification data.
     */
    @Transactional(readOnly = true)
    public boolean existsByCodigoCstAndIndTribRegularTrue(String codigo) {
        return classeTributariaRepository.existsByCodigoCstAndIndTribRegularTrue(codigo);
    }

    /**
     * Matches on classification code alone, whereas consumirTributacoes keys rows by CST code plus
     * classification code.
     */
    @Transactional(readOnly = true)
    public Optional<ClasseTributaria> findByCodigoClassTrib(String codigo) {
        return classeTributariaRepository.findByCodigoClassTrib(codigo);
    }

    @Transactional(readOnly = true)
    public List<ClasseTributaria> findClasseTribNfeOuNfce() {
        // Only indNFeOuNFCe is set, so the query keeps rows usable in NFe or NFCe and applies no
        // other restriction.
        ClasseTributariaQueryDTO filtro = ClasseTributariaQueryDTO.builder()
                .indNFeOuNFCe(true)
                .build();
        // Returns an unpaged, unsorted list built from the shared specification.
        return classeTributariaRepository.findAll(getClasseTribSpecification(filtro));
    }

    @Transactional(readOnly = true)
    public List<ClasseTributaria> findClasseTrib(ClasseTributariaQueryDTO filtro) {
        // The filter must not be null: the specification reads it only when the query runs, so a
        // null filter fails there with a NullPointerException. A filter with every field null or
        // blank adds no predicates and returns every row.
        return classeTributariaRepository.findAll(getClasseTribSpecification(filtro));
    }

    @Transactional(readOnly = true)
    public Page<ClasseTributaria> findClasseTribSpecPaged(ClasseTributariaQueryDTO filtro, Pageable pageable) {
        // Same specification as findClasseTrib, with paging and sorting taken from the Pageable.
        return classeTributariaRepository.findAll(getClasseTribSpecification(filtro), pageable);
    }
    /**
     * Builds a lambda that reads the filter each time the query runs; every condition it collects
     * is joined with AND.
     */
    private Specification<ClasseTributaria> getClasseTribSpecification(ClasseTributariaQueryDTO filtro) {
        return (registro, cq, cb) -> {
            // Collects one predicate per filter group; the list stays empty when no filter
            // applies.
            List<Predicate> predicates = new ArrayList<>();

            // The free-text term is skipped when null, empty or only whitespace.
            if (StringUtils.isNotBlank(filtro.getGeral())) {
                // The description is matched case-insensitively by lowering both the column and
                // the term, so "Isento" finds a description containing "ISENTO".
                Predicate filtroDescricao = cb.like(cb.lower(registro.get("descricaoClassTrib")), ("%" + filtro.getGeral().toLowerCase() + "%"));
                // Codes are matched as typed, without lowering, and as substrings: a term "01"
                // matches a CST code "010" as well as "201".
                Predicate filtroCodigoCst = cb.like(registro.get("codigoCst"), ("%" + filtro.getGeral() + "%"));
                Predicate filtroCodigoClassTrib = cb.like(registro.get("codigoClassTrib"), ("%" + filtro.getGeral() + "%"));
                // OR across the three columns makes a row match when any of them contains the
                // term; the group then counts as a single AND term alongside the other filters.
                predicates.add(cb.or(filtroDescricao, filtroCodigoCst, filtroCodigoClassTrib));
            }

            // Filtro especial: indNFeOuNFCe vira um OR entre indNFe OU indNFCe
            if (filtro.getIndNFeOuNFCe() != null) {
                // Only the presence of indNFeOuNFCe is checked; its Boolean value is never read,
                // so false restricts the result exactly as true does.
                Predicate filtroNFe = cb.equal(registro.get("indNFe"), true);
                Predicate filtroNFCe = cb.equal(registro.get("indNFCe"), true);
                predicates.add(cb.or(filtroNFe, filtroNFCe));
            }

            // Strings (LIKE)
            SpecificationUtil.filtroLike(filtro.getCodigoCst(), "codigoCst", cb, registro, predicates);
            // These add to the free-text group rather than replacing it, so a code filter and a
            // general term must both hold.
            SpecificationUtil.filtroLike(filtro.getCodigoClassTrib(), "codigoClassTrib", cb, registro, predicates);
            SpecificationUtil.filtroLike(filtro.getDescricaoClassTrib(), "descricaoClassTrib", cb, registro, predicates);

            // Enums
            SpecificationUtil.filtroEquals(filtro.getTipoAliquota(), "tipoAliquota", cb, registro, predicates);

            // Booleanos genéricos
            SpecificationUtil.filtroEquals(filtro.getIndRedutorBC(), "indRedutorBC", cb, registro, predicates);
            // Same column that existsByCodigoCstAndIndTribRegularTrue relies on.
            SpecificationUtil.filtroEquals(filtro.getIndTribRegular(), "indTribRegular", cb, registro, predicates);
            SpecificationUtil.filtroEquals(filtro.getIndCredPresOper(), "indCredPresOper", cb, registro, predicates);
            SpecificationUtil.filtroEquals(filtro.getIndEstornoCred(), "indEstornoCred", cb, registro, predicates);
            // Whatever these exact-flag filters add is ANDed with the indNFeOuNFCe group, so
            // setting both narrows the result further.
            SpecificationUtil.filtroEquals(filtro.getIndNFe(), "indNFe", cb, registro, predicates);
            SpecificationUtil.filtroEquals(filtro.getIndNFCe(), "indNFCe", cb, registro, predicates);
            SpecificationUtil.filtroEquals(filtro.getIndCTe(), "indCTe", cb, registro, predicates);
            SpecificationUtil.filtroEquals(filtro.getIndCTeOS(), "indCTeOS", cb, registro, predicates);
            SpecificationUtil.filtroEquals(filtro.getIndBPe(), "indBPe", cb, registro, predicates);
            SpecificationUtil.filtroEquals(filtro.getIndNF3e(), "indNF3e", cb, registro, predicates);
            SpecificationUtil.filtroEquals(filtro.getIndNFCom(), "indNFCom", cb, registro, predicates);
            SpecificationUtil.filtroEquals(filtro.getIndNFSE(), "indNFSE", cb, registro, predicates);
            SpecificationUtil.filtroEquals(filtro.getIndBPeTM(), "indBPeTM", cb, registro, predicates);
            SpecificationUtil.filtroEquals(filtro.getIndBPeTA(), "indBPeTA", cb, registro, predicates);
            SpecificationUtil.filtroEquals(filtro.getIndNFAg(), "indNFAg", cb, registro, predicates);
            SpecificationUtil.filtroEquals(filtro.getIndNFSVIA(), "indNFSVIA", cb, registro, predicates);
            SpecificationUtil.filtroEquals(filtro.getIndNFABI(), "indNFABI", cb, registro, predicates);
            SpecificationUtil.filtroEquals(filtro.getIndNFGas(), "indNFGas", cb, registro, predicates);
            SpecificationUtil.filtroEquals(filtro.getIndDERE(), "indDERE", cb, registro, predicates);

            // Booleanos específicos da CST (NÃO confundir com genéricos)
            SpecificationUtil.filtroEquals(filtro.getIndIBSCBS(), "indIBSCBS", cb, registro, predicates);
            // These columns are filled from CstDTO rather than from the classification, so after a
            // sync every row under one CST carries the same values.
            SpecificationUtil.filtroEquals(filtro.getIndRedBC(), "indRedBC", cb, registro, predicates);
            SpecificationUtil.filtroEquals(filtro.getIndRedAliq(), "indRedAliq", cb, registro, predicates);
            SpecificationUtil.filtroEquals(filtro.getIndTransfCred(), "indTransfCred", cb, registro, predicates);
            SpecificationUtil.filtroEquals(filtro.getIndDif(), "indDif", cb, registro, predicates);
            SpecificationUtil.filtroEquals(filtro.getIndAjusteCompet(), "indAjusteCompet", cb, registro, predicates);
            SpecificationUtil.filtroEquals(filtro.getIndIBSCBSMono(), "indIBSCBSMono", cb, registro, predicates);
            SpecificationUtil.filtroEquals(filtro.getIndCredPresIBSZFM(), "indCredPresIBSZFM", cb, registro, predicates);

            // Números
            SpecificationUtil.filtroEquals(filtro.getPercentualReducaoIBS(), "percentualReducaoIBS", cb, registro, predicates);
            // Compared against values copied unchanged from pRedIBS and pRedCBS during the sync.
            SpecificationUtil.filtroEquals(filtro.getPercentualReducaoCBS(), "percentualReducaoCBS", cb, registro, predicates);

            // Datas
            SpecificationUtil.filtroDatas(filtro.getInicioVigenciaInicial(), filtro.getInicioVigenciaFinal(), "vigenciaInicio", cb, registro, predicates);
            // vigenciaFim stays null when the source gives no end date, so rows with no end date
            // depend on how filtroDatas treats nulls.
            SpecificationUtil.filtroDatas(filtro.getFimVigenciaInicial(), filtro.getFimVigenciaFinal(), "vigenciaFim", cb, registro, predicates);
            // dataAtualizacao is stamped with the current day on every sync, so a range here finds
            // rows written by a given run.
            SpecificationUtil.filtroDatas(filtro.getDataAtualizacaoInicial(), filtro.getDataAtualizacaoFinal(), "dataAtualizacao", cb, registro, predicates);

            // An empty array gives a conjunction with no terms, which matches every row.
            return cb.and(predicates.toArray(new Predicate[0]));
        };
    }

    /**
     * All lookups and saves of one sync run share a single transaction.
     */
    @Transactional
    public void consumirTributacoes() {
        try {

            // No configuration means no work: the method returns quietly, with no fetch, no alert
            // and no exception.
            ConfiguracoesNfe config = ConfigController.iniciaConfiguracoes();
            if (config == null) {
                return;
            }

            // Compares the remote data structure with the fields of CstDTO before any data is
            // read.
            ConsultaTributacao.ValidationReport report = ConsultaTributacao.validate(config, CstDTO.class);
            // An invalid report does not stop the sync; after any alert the fetch and save loop
            // still runs.
            if (!report.isValid()) {
                // The alert is built only when at least one of the three lists has entries, so an
                // invalid report with all three empty raises nothing.
                if (!report.getExtraFields().isEmpty() || !report.getMissingFields().isEmpty() || !report.getTypeErrors().isEmpty()) {

                    // The message is built as up to three sections, each a heading followed by one
                    // " - " line per field, for example a heading then " - campo: erro".
                    StringBuilder sb = new StringBuilder();
                    if (!report.getExtraFields().isEmpty()) {
                        sb.append("Campos extras encontrados na API do CFF em relacao ao DTO CstDTO:\n");
                        for (String field : report.getExtraFields()) {
                            sb.append(" - ").append(field).append("\n");
                        }
                    }
                    if (!report.getMissingFields().isEmpty()) {
                        sb.append("Campos faltando na API do CFF em relacao ao DTO CstDTO:\n");
                        for (String field : report.getMissingFields()) {
                            sb.append(" - ").append(field).append("\n");
                        }
                    }
                    if (!report.getTypeErrors().isEmpty()) {
                        sb.append("Erros de tipo encontrados na API do CFF em relacao ao DTO CstDTO:\n");
                        report.getTypeErrors().forEach((campo, erro) ->
                                sb.append(" - ").append(campo).append(": ").append(erro).append("\n"));
                    }

                    // The notification is raised inside the try, so a failure while showing it is
                    // wrapped like any other sync error.
                    ENotificacao.monta(ENotificacao.Tipo.ALERTA, "Inconsistencias na estrutura esperada da API", sb.toString()).get();
                }
            }

            // The anonymous TypeReference subclass keeps the generic List<CstDTO> type available
            // at runtime so Jackson can build typed elements.
            List<CstDTO> lista = ConsultaTributacao.get(config, new TypeReference<List<CstDTO>>() {
            });

            // A null list or a null classification list fails with a NullPointerException, which
            // the catch below wraps.
            for (CstDTO cstDTO : lista) {
                String codigoCst = cstDTO.getCst();

                for (ClassificacaoTributariaDTO classificacoesTributaria : cstDTO.getClassificacoesTributarias()) {

                    // The pair of CST code and classification code is the lookup key, so repeating
                    // a sync updates existing rows instead of adding duplicates.
                    Optional<ClasseTributaria> cClassTributacao = this.classeTributariaRepository.findByCodigoCstAndCodigoClassTrib(codigoCst, classificacoesTributaria.getCClassTrib());
                    if (cClassTributacao.isPresent()) {
                        ClasseTributaria classeTributaria = cClassTributacao.get();
                        atualizaClasseTributaria(classeTributaria, cstDTO, classificacoesTributaria, codigoCst);
                        // The changed entity is saved explicitly rather than left to change
                        // tracking at commit.
                        this.classeTributariaRepository.save(classeTributaria);
                    } else {
                        // Pairs not found locally become new rows built from the same source
                        // fields.
                        ClasseTributaria novaClasse = montaClasseTributaria(cstDTO, classificacoesTributaria, codigoCst);
                        classeTributariaRepository.save(novaClasse);
                    }
                }
            }

        } catch (Exception e) {
            // Every exception from configuration, validation, fetch, notification or save ends
            // here and is rethrown as MainException with the original as cause.
            throw new MainException("Problemas ao atualizar tabelas", e);
        }
    }

    /**
     * Overwrites every mapped field from the source, including the two codes used to find the row,
     * so local edits to these columns do not survive a sync.
     */
    private void atualizaClasseTributaria(ClasseTributaria classeTributaria, CstDTO cstDTO, ClassificacaoTributariaDTO classificacoesTributaria, String codigoCst) {
        // Dates arrive with a time part that the pattern parses and the LocalDate conversion
        // drops; a null source date stays null and clears any stored date.
        LocalDate inicioVigencia = classificacoesTributaria.getInicioVigencia() != null ? DataUtil.asLocalDate(classificacoesTributaria.getInicioVigencia(), "yyyy-MM-dd'T'HH:mm:ss") : null;
        LocalDate fimVigencia = classificacoesTributaria.getFimVigencia() != null ? DataUtil.asLocalDate(classificacoesTributaria.getFimVigencia(), "yyyy-MM-dd'T'HH:mm:ss") : null;

        classeTributaria.setCodigoClassTrib(classificacoesTributaria.getCClassTrib());
        classeTributaria.setDescricaoClassTrib(classificacoesTributaria.getDescricaoClassTrib());
        // The tax rate type is converted from the raw source value through the enum's fromValue.
        classeTributaria.setTipoAliquota(ClassTribTipoAliquotaEnum.fromValue(classificacoesTributaria.getTipoAliquota()));
        classeTributaria.setPercentualReducaoIBS(classificacoesTributaria.getPRedIBS());
        classeTributaria.setPercentualReducaoCBS(classificacoesTributaria.getPRedCBS());

        // Boolean.TRUE.equals turns both null and false into false, so a flag missing from the
        // source is stored as false.
        classeTributaria.setIndRedutorBC(Boolean.TRUE.equals(classificacoesTributaria.getIndRedutorBC()));
        classeTributaria.setIndTribRegular(Boolean.TRUE.equals(classificacoesTributaria.getIndTribRegular()));
        classeTributaria.setIndCredPresOper(Boolean.TRUE.equals(classificacoesTributaria.getIndCredPresOper()));
        classeTributaria.setIndEstornoCred(Boolean.TRUE.equals(classificacoesTributaria.getIndEstornoCred()));
        classeTributaria.setIndNFe(Boolean.TRUE.equals(classificacoesTributaria.getIndNFe()));
        classeTributaria.setIndNFCe(Boolean.TRUE.equals(classificacoesTributaria.getIndNFCe()));
        classeTributaria.setIndCTe(Boolean.TRUE.equals(classificacoesTributaria.getIndCTe()));
        classeTributaria.setIndCTeOS(Boolean.TRUE.equals(classificacoesTributaria.getIndCTeOS()));
        classeTributaria.setIndBPe(Boolean.TRUE.equals(classificacoesTributaria.getIndBPe()));
        classeTributaria.setIndNF3e(Boolean.TRUE.equals(classificacoesTributaria.getIndNF3e()));
        classeTributaria.setIndNFCom(Boolean.TRUE.equals(classificacoesTributaria.getIndNFCom()));
        classeTributaria.setIndNFSE(Boolean.TRUE.equals(classificacoesTributaria.getIndNFSE()));
        classeTributaria.setIndBPeTM(Boolean.TRUE.equals(classificacoesTributaria.getIndBPeTM()));
        classeTributaria.setIndBPeTA(Boolean.TRUE.equals(classificacoesTributaria.getIndBPeTA()));
        classeTributaria.setIndNFAg(Boolean.TRUE.equals(classificacoesTributaria.getIndNFAg()));
        classeTributaria.setIndNFSVIA(Boolean.TRUE.equals(classificacoesTributaria.getIndNFSVIA()));
        classeTributaria.setIndNFABI(Boolean.TRUE.equals(classificacoesTributaria.getIndNFABI()));
        classeTributaria.setIndNFGas(Boolean.TRUE.equals(classificacoesTributaria.getIndNFGas()));
        classeTributaria.setIndDERE(Boolean.TRUE.equals(classificacoesTributaria.getIndDERE()));
        // Anexo and link are copied as given, nulls included.
        classeTributaria.setAnexo(classificacoesTributaria.getAnexo());
        classeTributaria.setLink(classificacoesTributaria.getLink());


        // From here on the values come from the CST, not the classification, and are repeated on
        // every row of that CST.
        classeTributaria.setCodigoCst(codigoCst);
        classeTributaria.setDescricaoCst(cstDTO.getDescricaoCST());
        classeTributaria.setIndIBSCBS(Boolean.TRUE.equals(cstDTO.getIndIBSCBS()));

        classeTributaria.setIndRedBC(Boolean.TRUE.equals(cstDTO.getIndRedBC()));
        classeTributaria.setIndRedAliq(Boolean.TRUE.equals(cstDTO.getIndRedAliq()));
        classeTributaria.setIndTransfCred(Boolean.TRUE.equals(cstDTO.getIndTransfCred()));
        classeTributaria.setIndDif(Boolean.TRUE.equals(cstDTO.getIndDif()));
        classeTributaria.setIndAjusteCompet(Boolean.TRUE.equals(cstDTO.getIndAjusteCompet()));
        classeTributaria.setIndIBSCBSMono(Boolean.TRUE.equals(cstDTO.getIndIBSCBSMono()));
        classeTributaria.setIndCredPresIBSZFM(Boolean.TRUE.equals(cstDTO.getIndCredPresIBSZFM()));

        // The update day is set on every sync, even when no other value changed.
        classeTributaria.setDataAtualizacao(LocalDate.now());
        classeTributaria.setVigenciaInicio(inicioVigencia);
        classeTributaria.setVigenciaFim(fimVigencia);
    }

    /**
     * Builds a new row with the same field mapping as atualizaClasseTributaria; fields not listed
     * keep the builder's defaults.
     */
    private ClasseTributaria montaClasseTributaria(CstDTO cstDTO, ClassificacaoTributariaDTO classificacoesTributaria, String codigoCst) {
        // Same date handling as the update path: the time part is dropped and a null date stays
        // null.
        LocalDate inicioVigencia = classificacoesTributaria.getInicioVigencia() != null ? DataUtil.asLocalDate(classificacoesTributaria.getInicioVigencia(), "yyyy-MM-dd'T'HH:mm:ss") : null;
        LocalDate fimVigencia = classificacoesTributaria.getFimVigencia() != null ? DataUtil.asLocalDate(classificacoesTributaria.getFimVigencia(), "yyyy-MM-dd'T'HH:mm:ss") : null;

        // The builder receives the same values, in the same grouping, as the setters of the update
        // path, so both paths store identical content for the same source data.
        return ClasseTributaria.builder()
                .codigoCst(codigoCst)
                .codigoClassTrib(classificacoesTributaria.getCClassTrib())
                .descricaoClassTrib(classificacoesTributaria.getDescricaoClassTrib())
                .tipoAliquota(ClassTribTipoAliquotaEnum.fromValue(classificacoesTributaria.getTipoAliquota()))
                .percentualReducaoIBS(classificacoesTributaria.getPRedIBS())
                .percentualReducaoCBS(classificacoesTributaria.getPRedCBS())
                .indRedutorBC(Boolean.TRUE.equals(classificacoesTributaria.getIndRedutorBC()))
                .indTribRegular(Boolean.TRUE.equals(classificacoesTributaria.getIndTribRegular()))
                .indCredPresOper(Boolean.TRUE.equals(classificacoesTributaria.getIndCredPresOper()))
                .indEstornoCred(Boolean.TRUE.equals(classificacoesTributaria.getIndEstornoCred()))
                .indNFe(Boolean.TRUE.equals(classificacoesTributaria.getIndNFe()))
                .indNFCe(Boolean.TRUE.equals(classificacoesTributaria.getIndNFCe()))
                .indCTe(Boolean.TRUE.equals(classificacoesTributaria.getIndCTe()))
                .indCTeOS(Boolean.TRUE.equals(classificacoesTributaria.getIndCTeOS()))
                .indBPe(Boolean.TRUE.equals(classificacoesTributaria.getIndBPe()))
                .indNF3e(Boolean.TRUE.equals(classificacoesTributaria.getIndNF3e()))
                .indNFCom(Boolean.TRUE.equals(classificacoesTributaria.getIndNFCom()))
                .indNFSE(Boolean.TRUE.equals(classificacoesTributaria.getIndNFSE()))
                .indBPeTM(Boolean.TRUE.equals(classificacoesTributaria.getIndBPeTM()))
                .indBPeTA(Boolean.TRUE.equals(classificacoesTributaria.getIndBPeTA()))
                .indNFAg(Boolean.TRUE.equals(classificacoesTributaria.getIndNFAg()))
                .indNFSVIA(Boolean.TRUE.equals(classificacoesTributaria.getIndNFSVIA()))
                .indNFABI(Boolean.TRUE.equals(classificacoesTributaria.getIndNFABI()))
                .indNFGas(Boolean.TRUE.equals(classificacoesTributaria.getIndNFGas()))
                .indDERE(Boolean.TRUE.equals(classificacoesTributaria.getIndDERE()))
                .anexo(classificacoesTributaria.getAnexo())
                .link(classificacoesTributaria.getLink())

                .codigoCst(codigoCst)
                .descricaoCst(cstDTO.getDescricaoCST())
                .indIBSCBS(Boolean.TRUE.equals(cstDTO.getIndIBSCBS()))

                .indRedBC(Boolean.TRUE.equals(cstDTO.getIndRedBC()))
                .indRedAliq(Boolean.TRUE.equals(cstDTO.getIndRedAliq()))
                .indTransfCred(Boolean.TRUE.equals(cstDTO.getIndTransfCred()))
                .indDif(Boolean.TRUE.equals(cstDTO.getIndDif()))
                .indAjusteCompet(Boolean.TRUE.equals(cstDTO.getIndAjusteCompet()))
                .indIBSCBSMono(Boolean.TRUE.equals(cstDTO.getIndIBSCBSMono()))
                .indCredPresIBSZFM(Boolean.TRUE.equals(cstDTO.getIndCredPresIBSZFM()))
                .dataAtualizacao(LocalDate.now())
                .vigenciaInicio(inicioVigencia)
                .vigenciaFim(fimVigencia)
                .build();
    }
}
