// Stand-in for the toolkit's atom.
package beldetia.struc;

import javax.vecmath.Point3d;

import org.openscience.cdk.config.Elements;

/**
 * An atom: atomic number, location, charge, implicit H count (-1 not known), mass number
 * (0 natural) and tetrahedral parity (0 none, 1 odd, 2 even, 3 unknown, 4 undefined) over four
 * neighbours.
 */
public class MolAtom {

    private final int atno;
    private final Point3d location = new Point3d();
    private int charge;
    private int implicitHcount = -1;
    private int massno;
    private int parity;
    private MolAtom[] parityAtoms;

    public MolAtom(int atno) {
        this.atno = atno;
    }

    public int getAtno() {
        return atno;
    }

    /** Returns "*" for an atomic number with no element. */
    public String getSymbol() {
        Elements element = Elements.ofNumber(atno);
        return element == Elements.Unknown ? "*" : element.symbol();
    }

    public Point3d getLocation() {
        return location;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public int getImplicitHcount() {
        return implicitHcount;
    }

    public void setImplicitHcount(int implicitHcount) {
        this.implicitHcount = implicitHcount;
    }

    public int getMassno() {
        return massno;
    }

    public void setMassno(int massno) {
        this.massno = massno;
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

    /** The stand-in has no enhanced stereo groups. */
    public int getStereoGroupType() {
        return 0;
    }
}
