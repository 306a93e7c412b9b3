// Stand-in for the toolkit's bond.
package beldetia.struc;

/**
 * A bond of type 1 single, 2 double, 3 triple, 4 aromatic or 9 coordinate, with a double-bond
 * parity (codes as in MolAtom) over four atoms.
 */
public class MolBond {

    private final MolAtom atom1;
    private final MolAtom atom2;
    private int type;
    private int parity;
    private MolAtom[] parityAtoms;

    public MolBond(MolAtom atom1, MolAtom atom2, int type) {
        this.atom1 = atom1;
        this.atom2 = atom2;
        this.type = type;
    }

    public MolAtom getAtom1() {
        return atom1;
    }

    public MolAtom getAtom2() {
        return atom2;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getParity() {
        return parity;
    }

    public MolAtom[] getParityAtoms() {
        return parityAtoms;
    }

    public void setParity(int parity, MolAtom[] parityAtoms) {
        this.parity = parity;
        this.parityAtoms = parityAtoms;
    }
}
