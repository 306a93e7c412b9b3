// Stand-in for the toolkit's import module base class.
package beldetia.marvin.io;

/**
 * Base of the import modules.
 */
public abstract class MolImportModule {
}
