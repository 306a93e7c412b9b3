// Stand-in for the toolkit's cleaner: 2D layout handed on to CDK's StructureDiagramGenerator.
package beldetia.calculations.clean;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

import javax.vecmath.Point2d;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.silent.Atom;
import org.openscience.cdk.silent.AtomContainer;
import org.openscience.cdk.silent.PseudoAtom;

/**
 * Computes coordinates for a molecule.
 */
public final class Cleaner {

    private Cleaner() {
    }

    /** Lays the molecule out in 2D, writes the coordinates back and sets its dim to 2. */
    public static void clean(Molecule mol, int dim) {
        List<MolAtom> atoms = mol.atoms();
        IAtomContainer container = new AtomContainer();
        for (MolAtom atom : atoms) {
            String symbol = atom.getSymbol();
            container.addAtom("*".equals(symbol) ? new PseudoAtom() : new Atom(symbol));
        }
        for (MolBond bond : mol.bonds()) {
            int type = bond.getType();
            container.addBond(atoms.indexOf(bond.getAtom1()), atoms.indexOf(bond.getAtom2()),
                    type == 2 ? IBond.Order.DOUBLE : type == 3 ? IBond.Order.TRIPLE
                            : IBond.Order.SINGLE);
        }
        try {
            new StructureDiagramGenerator().generateCoordinates(container);
        } catch (CDKException e) {
            throw new IllegalStateException("2D layout failed", e);
        }
        for (int i = 0; i < atoms.size(); i++) {
            Point2d p = container.getAtom(i).getPoint2d();
            atoms.get(i).getLocation().set(p.x, p.y, 0);
        }
        // The dim argument is never read, so this stub always lays the molecule out in 2D and sets
        // dim to 2, unlike the toolkit's cleaner, which cleans in the dimension it is given.
        mol.setDim(2);
    }
}
