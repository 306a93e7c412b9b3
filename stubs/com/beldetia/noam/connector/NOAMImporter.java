// Stand-in for the toolkit's document importer: InChI and RInChI lines read with jna-inchi.
package com.beldetia.noam.connector;

import beldetia.formats.MolInputStream;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.noam.exporters.exceptions.ExporterException;

import io.github.dan2097.jnainchi.InchiAtom;
import io.github.dan2097.jnainchi.InchiBond;
import io.github.dan2097.jnainchi.InchiInput;
import io.github.dan2097.jnainchi.InchiInputFromInchiOutput;
import io.github.dan2097.jnainchi.InchiOptions;
import io.github.dan2097.jnainchi.InchiStatus;
import io.github.dan2097.jnainchi.InchiStereo;
import io.github.dan2097.jnainchi.InchiStereoType;
import io.github.dan2097.jnainchi.JnaInchi;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.openscience.cdk.config.Elements;

/**
 * Imports one InChI or RInChI line a document.
 */
public class NOAMImporter {

    // version, layers, direction, and the counts of components without structure
    private static final Pattern RINCHI =
            Pattern.compile("RInChI=([^/]+)/(.*?)(?:/d([-+=]))?(?:/u(\\d+)-(\\d+)-(\\d+))?");

    public Context commonBuilder() {
        return new Context();
    }

    /** Reads the next line: an InChI gives a Molecule, an RInChI a RxnMolecule, of dim 0. */
    public MDocument importDocument(MolInputStream istream, Context context)
            throws IOException, ExporterException {
        String line = istream.readLine();
        if (line == null) {
            throw new IOException("No InChI or RInChI line left");
        }
        line = line.trim();
        InchiOptions options = NOAMExporter.inchiOptions(context.options);
        if (line.startsWith("InChI=")) {
            return new MDocument(fromInchi(line, options));
        }
        Matcher m = RINCHI.matcher(line);
        if (!m.matches()) {
            throw new IOException("Neither InChI nor RInChI: " + line);
        }
        String prefix = m.group(1).endsWith("S") ? "InChI=1S/" : "InChI=1/";
        String[] layers = m.group(2).split("<>", -1);
        // roles: 0 reactant, 1 product, 2 agent; "/d-" puts the products first
        int first = "-".equals(m.group(3)) ? 1 : 0;
        int[] roles = {first, 1 - first, 2};
        RxnMolecule rxn = new RxnMolecule();
        rxn.setReactionArrowType("=".equals(m.group(3)) ? 1 : 0);
        for (int layer = 0; layer < 3; layer++) {
            for (String component : layer < layers.length ? layers[layer].split("!") : new String[0]) {
                if (!component.isEmpty()) {
                    rxn.addComponent(fromInchi(prefix + component, options), roles[layer]);
                }
            }
            int noStructure = m.group(4 + layer) == null ? 0 : Integer.parseInt(m.group(4 + layer));
            for (int i = 0; i < noStructure; i++) {
                rxn.addComponent(new Molecule(), roles[layer]);
            }
        }
        return new MDocument(rxn);
    }

    private static Molecule fromInchi(String inchi, InchiOptions options) throws IOException {
        InchiInputFromInchiOutput output = JnaInchi.getInchiInputFromInchi(inchi, options);
        if (output.getStatus() == InchiStatus.ERROR) {
            // the library may leave the message empty and say why in the last line of its log
            String why = output.getMessage().isEmpty()
                    ? output.getLog().strip().replaceAll("(?s).*\n", "") : output.getMessage();
            throw new IOException("Invalid InChI " + inchi + ": " + why);
        }
        InchiInput input = output.getInchiInput();
        Molecule mol = new Molecule();
        Map<InchiAtom, MolAtom> map = new HashMap<>();
        for (InchiAtom a : input.getAtoms()) {
            MolAtom atom = new MolAtom(Elements.ofString(a.getElName()).number());
            atom.setCharge(a.getCharge());
            atom.setImplicitHcount(a.getImplicitHydrogen());
            atom.setMassno(a.getIsotopicMass());
            map.put(a, atom);
            mol.add(atom);
        }
        for (InchiBond b : input.getBonds()) {
            // the ordinals of SINGLE, DOUBLE, TRIPLE and ALTERN are the bond types 1 to 4
            mol.add(new MolBond(map.get(b.getStart()), map.get(b.getEnd()), b.getType().ordinal()));
        }
        for (InchiStereo stereo : input.getStereos()) {
            // an implicit hydrogen has no atom and stays null; parity codes are the ordinals
            MolAtom[] refs = Arrays.stream(stereo.getAtoms()).map(map::get).toArray(MolAtom[]::new);
            int parity = stereo.getParity().ordinal();
            if (stereo.getType() == InchiStereoType.Tetrahedral) {
                map.get(stereo.getCentralAtom()).setParity(parity, refs);
            } else if (stereo.getType() == InchiStereoType.DoubleBond) {
                for (MolBond bond : mol.bonds()) {
                    if (bond.getAtom1() == refs[1] && bond.getAtom2() == refs[2]
                            || bond.getAtom1() == refs[2] && bond.getAtom2() == refs[1]) {
                        bond.setParity(parity, refs);
                    }
                }
            }
        }
        mol.setAbsStereo(inchi.contains("/s1"));
        return mol;
    }

    /** Import settings, built in place. */
    public static final class Context {

        private String options;

        public Context withOptions(String options) {
            this.options = options;
            return this;
        }

        public Context forcedToInChI() {
            return this;
        }

        public Context build() {
            return this;
        }
    }
}
