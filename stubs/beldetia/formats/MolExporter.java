// Stand-in for the toolkit's exporter: writes reactions as MDL RXN V2000 text.
package beldetia.formats;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Exports molecules to text formats; the stand-in knows only "rxn" for reactions.
 */
public final class MolExporter {

    private MolExporter() {
    }

    /** Writes a reaction as MDL RXN V2000, reactants then products, with no stereo. */
    public static String exportToFormat(Molecule mol, String format) throws IOException {
        if (!"rxn".equals(format) || !(mol instanceof RxnMolecule)) {
            throw new IOException("The stand-in exports only reactions, to rxn, not to " + format);
        }
        RxnMolecule rxn = (RxnMolecule) mol;
        StringBuilder sb = new StringBuilder("$RXN\n\n  MolExporter\n\n");
        sb.append(String.format("%3d%3d\n", rxn.getReactants().length, rxn.getProducts().length));
        for (Molecule[] side : new Molecule[][] {rxn.getReactants(), rxn.getProducts()}) {
            for (Molecule component : side) {
                appendMolBlock(sb.append("$MOL\n"), component);
            }
        }
        return sb.toString();
    }

    private static void appendMolBlock(StringBuilder sb, Molecule mol) {
        List<MolAtom> atoms = mol.atoms();
        sb.append("\n  MolExporter\n\n");
        sb.append(String.format("%3d%3d  0  0  0  0  0  0  0  0999 V2000\n",
                atoms.size(), mol.bonds().size()));
        StringBuilder properties = new StringBuilder();
        for (int i = 0; i < atoms.size(); i++) {
            MolAtom atom = atoms.get(i);
            sb.append(String.format(Locale.ROOT,
                    "%10.4f%10.4f%10.4f %-3s 0  0  0  0  0  0  0  0  0  0  0  0\n",
                    atom.getLocation().x, atom.getLocation().y, atom.getLocation().z,
                    atom.getSymbol()));
            if (atom.getCharge() != 0) {
                properties.append(String.format("M  CHG  1 %3d %3d\n", i + 1, atom.getCharge()));
            }
            if (atom.getMassno() != 0) {
                properties.append(String.format("M  ISO  1 %3d %3d\n", i + 1, atom.getMassno()));
            }
        }
        for (MolBond bond : mol.bonds()) {
            sb.append(String.format("%3d%3d%3d  0\n", atoms.indexOf(bond.getAtom1()) + 1,
                    atoms.indexOf(bond.getAtom2()) + 1, bond.getType()));
        }
        sb.append(properties).append("M  END\n");
    }
}
