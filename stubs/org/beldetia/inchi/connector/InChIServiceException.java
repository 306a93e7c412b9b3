// Stand-in for the InChI connector's exception.
package org.beldetia.inchi.connector;

/**
 * Thrown when an RInChI or RInChIKey cannot be generated.
 */
public class InChIServiceException extends Exception {

    public InChIServiceException(String message) {
        super(message);
    }

    public InChIServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
