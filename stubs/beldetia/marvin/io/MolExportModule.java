// Stand-in for the toolkit's export module base class.
package beldetia.marvin.io;

import beldetia.struc.Molecule;

/**
 * Base of the export modules.
 */
public abstract class MolExportModule {

    /** Converts a molecule to the module's format. */
    public abstract Object convert(Molecule mol) throws MolExportException;

    /** The stand-in knows no general options: it consumes nothing and returns i. */
    protected int parseOption(String opts, int i) {
        return i;
    }

    /** Returns a clone, so an export never changes the caller's molecule. */
    protected Molecule preconvert(Molecule mol) {
        return mol.clone();
    }
}
