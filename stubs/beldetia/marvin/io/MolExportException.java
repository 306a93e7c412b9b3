// Stand-in for the toolkit's export exception.
package beldetia.marvin.io;

/**
 * Thrown when a molecule cannot be exported.
 */
public class MolExportException extends Exception {

    public MolExportException(String message, Throwable cause) {
        super(message, cause);
    }
}
