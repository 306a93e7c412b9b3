package beldetia.marvin.io.formats.inchi;

import beldetia.calculations.clean.Cleaner;
import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MolImportModule;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.noam.connector.NOAMImporter;

import java.io.IOException;

/**
 * Import InChI and RInChI format.
 **/
public class InchiImport extends MolImportModule {

    private MolInputStream istream;

    /**
     * This is an empty string after setOptions(null), and null until setOptions is first called.
     */
    private String optC;

    /**
     * Sets the options for the InChImport.
     * The previously set options are overwritten with the given ones.
     *
     * @param opts the option string
     */
    public void setOptions(String opts) {
        optC = opts == null ? "" : opts;
    }

    /**
     * Initializes the module with the stream to read from.
     *
     * @param istream the MolInputStream to read from
     */
    public void initMolImport(MolInputStream istream) {
        this.istream = istream;
    }

    /**
     * Reads the input stream to construct a new Molecule. The parameter is a
     * Molecule obtained from beldetia.marvin.io.formats.inchi.InchiImport#createMol .
     *
     * @param mol empty Molecule to fill with data
     * @return true if the Molecule was successfully read
     * @throws java.io.IOException
     * @see beldetia.marvin.io.formats.inchi.InchiImport#createMol
     */
    public boolean readMol(Molecule mol) throws IOException {
        NOAMImporter importer = new NOAMImporter();

        try {
            // Input is forced to the InChI importer, whose result may also be a reaction.
            MDocument importedDocument = importer.importDocument(istream, importer.commonBuilder()
                    .withOptions(optC)
                    .forcedToInChI()
                    .build());

            Molecule content = importedDocument.getMainMoleculeGraph();

            // The cast of mol relies on createMol having returned an RxnMolecule for this record.
            if (content.isReaction()) {
                RxnMolecule rxn = (RxnMolecule) content;
                if(rxn.getDim() != mol.getDim()) {
                    mol.setDim(rxn.getDim());
                }

                // component types: 0 reactant, 2 agent, 1 product
                copyReactionComponent(mol, rxn, 0, rxn.getReactants());
                copyReactionComponent(mol, rxn, 2, rxn.getAgents());
                copyReactionComponent(mol, rxn, 1, rxn.getProducts());
                ((RxnMolecule)mol).setReactionArrowType(rxn.getReactionArrowType());
            } else { // molecule
                copy(content, mol);
            }

            // Dimension is decided after copying. Any z beyond 0.00001 gives 3D, and any x or y
            // beyond it gives 2D. If every coordinate is near zero, the molecule gets a 2D clean.
            if (mol.atoms().stream().anyMatch(x -> Math.abs(x.getLocation().z) > 0.00001)) {
                mol.setDim(3);
            } else {
                // If there are any coordinates greater than 0.00001 then it's 2D
                if (mol.atoms().stream().anyMatch(x -> Math.abs(x.getLocation().x) > 0.00001 || Math.abs(x.getLocation().y) > 0.00001)) {
                    mol.setDim(2);
                } else {
                    Cleaner.clean(mol, 2);
                }
            }
            return true;
        } catch (Exception e) {
            // Every failure, runtime ones included, is reported as an IOException with the cause
            // kept.
            throw new IOException("Could not import the file in InChI or RInChI format", e);
        }
    }

    private void copyReactionComponent(Molecule mol, RxnMolecule rxn, int role, Molecule[] components) {
        for (Molecule component : components) {
            Molecule c = new Molecule();
            if (component.isEmpty()) {
                // An empty component is given one atom built from 131, so the added component is
                // not empty.
                c.add(new MolAtom(131));
            } else {
                copy(component, c);
            }
            ((RxnMolecule) mol).addComponent(c, role);
        }
    }

    private void copy(Molecule from, Molecule to) {
        if(from.getDim() != to.getDim()) {
            to.setDim(from.getDim());
        }
        for (MolAtom molAtom : from.getAtomArray()) {
            to.add(molAtom);
        }

        for (MolBond molBond : from.getBondArray()) {
            to.add(molBond);
        }

        // The absolute stereo flag is carried over along with atoms and bonds.
        to.setAbsStereo(from.isAbsStereo());
    }

    /**
     * Creates a new Molecule, to read the next compound into. The return value
     * of this method will be the argument of beldetia.marvin.io.formats.inchi.InchiImport#readMol
     * per an InChI. Either new Molecule() or new RxnMolecule()
     *
     * @return a new Molecule or RxnMolecule , to use for calling readMol
     * @see #readMol
     */
    public Molecule createMol() {
        try {
            // lookahead
            String readLine = istream.readLine();
            istream.putBackLine();
            // A line starting with RInChI selects a reaction. If the input is exhausted or the
            // read fails, a plain Molecule is returned.
            if (readLine != null && readLine.startsWith("RInChI")) {
                return new RxnMolecule();
            }
        } catch (IOException e) {
            // falls back to a plain molecule
        }
        return new Molecule();
    }
}
