// Stand-in for the toolkit's document: holds one molecule.
package beldetia.struc;

/**
 * A document around one molecule.
 */
public class MDocument {

    private final Molecule molecule;

    public MDocument(Molecule molecule) {
        this.molecule = molecule;
    }

    public Molecule getMainMoleculeGraph() {
        return molecule;
    }
}
