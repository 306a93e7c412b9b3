/*
 * Checks that InChI and RInChI lines survive import and export through the InchiImport,
 * InchiExport and InchikeyExport modules. Each test builds a molecule by hand or with read(),
 * which imports one line from an in-memory stream. It then converts that molecule with export(),
 * which applies an option string through the parseOption loop and splits the result into lines. An
 * identifier that is followed by a key, AuxInfo or a warning therefore yields several array
 * entries. Expected texts are compared exactly.
 */
package beldetia.marvin.io.formats.inchi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MolExportException;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class InchiFormatsTest {

    private static final String ETHANOL = "InChI=1S/C2H6O/c1-2-3/h3H,2H2,1H3";
    /**
     * Two reactants and two products, with "!" between components and "<>" between layers; the
     * test appends an agent layer, and export gives back this text plus "/d+" without it.
     */
    private static final String AGENT_RINCHI = "RInChI=1.00.1S/C2H4O2/c1-2(3)4/h1H3,(H,3,4)!"
            + "C2H6O/c1-2-3/h3H,2H2,1H3<>C4H8O2/c1-3-6-4(2)5/h3H2,1-2H3!H2O/h1H2";
    private static final String WARNING =
            "Warning: Agents has been removed. Agent export not supported yet.";

    /** Imports one line as the example does. */
    private static Molecule read(String line) throws IOException {
        InchiImport importer = new InchiImport();
        importer.initMolImport(new MolInputStream(new ByteArrayInputStream(line.getBytes())));
        Molecule mol = importer.createMol();
        importer.readMol(mol);
        return mol;
    }

    /** Hands the options to the module as the example does and converts. */
    private static String[] export(InchiExport module, String opts, Molecule mol)
            throws MolExportException {
        for (int i = 0; i < opts.length(); ) {
            i = module.parseOption(opts, i);
        }
        // "\R" matches any line break, so the separator the exporter puts between the identifier
        // and the following lines does not affect the split.
        return ((String) module.convert(mol)).split("\\R");
    }

    @Test
    void importLaysOutHeavyAtoms() throws IOException {
        Molecule mol = read(ETHANOL);
        // Three heavy atoms (C, C, O), hydrogens kept implicit; atom 0 is at distance 0 from
        // itself, so anyMatch passes only if another atom was placed more than 0.5 away, that is,
        // if coordinates were actually laid out.
        assertEquals(2, mol.getDim());
        assertEquals(3, mol.atoms().size());
        assertTrue(mol.atoms().stream().anyMatch(a -> a.getLocation().distance(mol.atoms().get(0).getLocation()) > 0.5));
    }

    @Test
    void importThenExportGivesTheSameIdentifier() throws Exception {
        // Covers standard and non-standard (InChI=1/ with /s2) identifiers, tetrahedral /t /m /s,
        // double-bond /b, charge /p and isotope /i layers, and RInChI with /d- and /u counts;
        // "/u1-0-0" is one structureless reactant behind an empty reactant layer.
        for (String id : new String[] {ETHANOL,
                "InChI=1S/C3H7NO2/c1-2(4)3(5)6/h2H,4H2,1H3,(H,5,6)/t2-/m0/s1",
                "InChI=1/C3H7NO2/c1-2(4)3(5)6/h2H,4H2,1H3,(H,5,6)/t2-/s2",
                "InChI=1S/C4H8/c1-3-4-2/h3-4H,1-2H3/b4-3+",
                "InChI=1S/C2H4O2/c1-2(3)4/h1H3,(H,3,4)/p-1", "InChI=1S/CH4/h1H4/i1+1",
                "RInChI=1.00.1S/C2H4O/c1-2-3/h2H,1H3<>C2H6O/c1-2-3/h3H,2H2,1H3/d-",
                "RInChI=1.00.1S/C2H4O2/c1-2(3)4/h1H3,(H,3,4)/p-1<>CH4/h1H4/i1+1/d-",
                "RInChI=1.00.1S/<>C2H6O/c1-2-3/h3H,2H2,1H3/d+/u1-0-0"}) {
            // AuxNone keeps the output to a single line, so the round trip must return exactly the
            // input text.
            assertArrayEquals(new String[] {id}, export(new InchiExport(), "AuxNone", read(id)), id);
        }
    }

    @Test
    void reactionAgentsAreImportedThenDroppedWithAWarning() throws Exception {
        RxnMolecule rxn = (RxnMolecule) read(AGENT_RINCHI + "<>H2O4S/c1-5(2,3)4/h(H2,1,2,3,4)/d+");
        // With "/d+" the first layer stays reactants: two reactants, two products, and the H2O4S
        // layer as the single agent.
        assertEquals(2, rxn.getReactants().length);
        assertEquals(2, rxn.getProducts().length);
        assertEquals(1, rxn.getAgentCount());
        // Wrapped in RgMolecule, the agent is dropped from the RInChI and the warning comes as a
        // second line.
        assertArrayEquals(new String[] {AGENT_RINCHI + "/d+", WARNING},
                export(new InchiExport(), "", new RgMolecule(rxn)));
        String[] keys = export(new InchikeyExport(), "", rxn);
        // "--" separates reactant keys from product keys; LFQSCWFLJHTTHZ-UHFFFAOYSA-N is the same
        // ethanol key checked in optionsReachInchiOrAreConsumed.
        assertEquals("Long-RInChIKey=SA-FUHFF-QTBSBXVTEAMEQO-UHFFFAOYSA-N-LFQSCWFLJHTTHZ-UHFFFAOYSA-N"
                + "--XEKOWRVHYACXOJ-UHFFFAOYSA-N-XLYOFNOQVPJJNP-UHFFFAOYSA-N", keys[0]);
        assertTrue(keys[1].startsWith("Short-RInChIKey=") && keys[2].startsWith("Web-RInChIKey="));
        assertEquals(WARNING, keys[3]);
    }

    @Test
    void exportDearomatizesACloneAndLeavesCoordinateBondsOut() throws Exception {
        Molecule benzene = new Molecule();
        for (int i = 0; i < 6; i++) {
            benzene.add(new MolAtom(6));
        }
        for (int i = 0; i < 6; i++) {
            // Type 4 is aromatic; (i + 1) % 6 closes the ring, so i = 5 bonds atom 5 back to atom
            // 0.
            benzene.add(new MolBond(benzene.atoms().get(i), benzene.atoms().get((i + 1) % 6), 4));
        }
        MolAtom iron = new MolAtom(26);
        benzene.add(iron);
        // Type 9 is coordinate; the expected "C6H6.Fe" shows iron as a separate component, not
        // bonded to the ring.
        benzene.add(new MolBond(benzene.atoms().get(0), iron, 9));
        assertArrayEquals(new String[] {"InChI=1S/C6H6.Fe/c1-2-4-6-5-3-1;/h1-6H;"},
                export(new InchiExport(), "AuxNone", benzene));
        // The first six bonds are the ring bonds, and they are still aromatic, so the export
        // dearomatized a copy, not this molecule.
        assertTrue(benzene.bonds().stream().limit(6).allMatch(b -> b.getType() == 4));
    }

    @Test
    void optionsReachInchiOrAreConsumed() throws Exception {
        String key = "InChIKey=LFQSCWFLJHTTHZ-UHFFFAOYSA-N";
        // "key" adds the InChIKey line and AuxNone removes AuxInfo; the remaining D and SDF:x
        // tokens are accepted without changing these two lines.
        assertArrayEquals(new String[] {ETHANOL, key},
                export(new InchiExport(), "key,AuxNone D SDF:x", read(ETHANOL)));
        // Without options there are two lines again, where AuxNone alone gave one.
        assertEquals(2, export(new InchiExport(), "", read(ETHANOL)).length);
        assertArrayEquals(new String[] {key}, export(new InchikeyExport(), "", read(ETHANOL)));
        // SNon drops the /t2-/m0/s1 stereo layers of the imported identifier.
        assertArrayEquals(new String[] {"InChI=1S/C3H7NO2/c1-2(4)3(5)6/h2H,4H2,1H3,(H,5,6)"},
                export(new InchiExport(), "SNon,AuxNone",
                        read("InChI=1S/C3H7NO2/c1-2(4)3(5)6/h2H,4H2,1H3,(H,5,6)/t2-/m0/s1")));
        // The lambda covers both parseOption and convert, so the unknown option may fail in
        // either.
        assertThrows(MolExportException.class,
                () -> export(new InchiExport(), "Bogus", read(ETHANOL)));
    }

    @Test
    void badInputFailsAndEmptyMoleculeExports() throws Exception {
        // A malformed InChI fails at import, and so does a malformed /h layer inside an RInChI
        // component.
        assertThrows(IOException.class, () -> read("InChI=1S/garbage"));
        assertThrows(IOException.class, () -> read("RInChI=1.00.1S/C2H4O/c1-2-3/hXX<>/d+"));
        // An empty molecule still exports, as "InChI=1S//".
        assertArrayEquals(new String[] {"InChI=1S//"},
                export(new InchiExport(), "AuxNone", new Molecule()));
    }
}
