// Stand-in for the toolkit's R-group structure: only its root is modelled.
package beldetia.struc;

/**
 * An R-group structure built around a root molecule, which may be a reaction.
 */
public class RgMolecule extends Molecule {

    private final Molecule root;

    public RgMolecule(Molecule root) {
        this.root = root;
    }

    public Molecule getRoot() {
        return root;
    }

    @Override
    public boolean isReaction() {
        return root.isReaction();
    }
}
