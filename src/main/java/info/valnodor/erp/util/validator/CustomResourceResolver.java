/*
 * Resolves same-document "#Id" references for Apache Santuario signature processing. Both engine
 * methods apply the same test, a non-null URI starting with "#", so the resolver only claims
 * references it can handle. Resolution tries the DOM's ID lookup first, then falls back to a
 * depth-first search for an attribute named Id. The element it finds is wrapped as signature input
 * that carries the context's secure-validation flag.
 */
package info.valnodor.erp.util.validator;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.utils.resolver.ResourceResolverContext;
import org.apache.xml.security.utils.resolver.ResourceResolverException;
import org.apache.xml.security.utils.resolver.ResourceResolverSpi;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CustomResourceResolver extends ResourceResolverSpi {

    @Override
    public XMLSignatureInput engineResolveURI(ResourceResolverContext context) throws ResourceResolverException {
        if (context.uriToResolve != null && context.uriToResolve.startsWith("#")) {
            // Drops the leading "#", so "#NFe1" looks for the id "NFe1".
            String id = context.uriToResolve.substring(1);
            Document doc = context.attr.getOwnerDocument();

            // Tenta localizar o elemento com o ID `getElementById` primeiro
            Element element = doc.getElementById(id);
            // getElementById only matches attributes the DOM treats as ID type, so a plain Id
            // attribute from an unvalidated parse gives null here and the manual search runs.
            if (element == null) {
                // Fallback para pesquisa manual pelo atributo `Id` se `getElementById` falhar
                Element rootElement = doc.getDocumentElement();
                element = findElementById(rootElement, id);
            }

            // A missing target fails resolution with the URI and base URI attached, instead of
            // returning null input.
            if (element == null) {
                throw new ResourceResolverException("Elemento não encontrado com o ID: " + id, context.uriToResolve, context.baseUri);
            }

            XMLSignatureInput result = new XMLSignatureInput(element);
            result.setSecureValidation(context.secureValidation);
            return result;
        } else {
            throw new ResourceResolverException("URI não é uma referência interna (`#Id`)", context.uriToResolve, context.baseUri);
        }
    }

    @Override
    public boolean engineCanResolveURI(ResourceResolverContext context) {
        // Verifica se a URI é uma referência interna
        return context.uriToResolve != null && context.uriToResolve.startsWith("#");
    }

    // Método para localizar manualmente o elemento com o atributo `Id`
    private Element findElementById(Element element, String id) {
        if (element == null) {
            return null;
        }
        // Checks the element before its children, so the first match in document order wins; the
        // attribute name must be exactly Id, with no namespace.
        if (id.equals(element.getAttribute("Id"))) {
            return element;
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                Element found = findElementById((Element) child, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
