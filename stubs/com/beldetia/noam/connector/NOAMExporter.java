// Stand-in for the toolkit's document exporter: InChI and InChIKey handed on to jna-inchi.
package com.beldetia.noam.connector;

import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.exporters.exceptions.ExporterException;

import io.github.dan2097.jnainchi.InchiAtom;
import io.github.dan2097.jnainchi.InchiBond;
import io.github.dan2097.jnainchi.InchiBondType;
import io.github.dan2097.jnainchi.InchiFlag;
import io.github.dan2097.jnainchi.InchiInput;
import io.github.dan2097.jnainchi.InchiKeyOutput;
import io.github.dan2097.jnainchi.InchiKeyStatus;
import io.github.dan2097.jnainchi.InchiOptions;
import io.github.dan2097.jnainchi.InchiOutput;
import io.github.dan2097.jnainchi.InchiStatus;
import io.github.dan2097.jnainchi.InchiStereo;
import io.github.dan2097.jnainchi.InchiStereoParity;
import io.github.dan2097.jnainchi.JnaInchi;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Exports the main molecule of a document as InChI (with its AuxInfo line) or InChIKey.
 */
public class NOAMExporter {

    /** Returns the InChI, and a line separator and AuxInfo if there is one, or the InChIKey. */
    public byte[] export(MDocument doc, DocumentExporterContext context) throws ExporterException {
        InchiOutput output = JnaInchi.toInchi(toInchiInput(doc.getMainMoleculeGraph()),
                inchiOptions(context.getOptions()));
        if (output.getStatus() == InchiStatus.ERROR) {
            throw new ExporterException(output.getMessage());
        }
        String result = output.getInchi();
        if (context.isInChIKey()) {
            InchiKeyOutput key = JnaInchi.inchiToInchiKey(result);
            if (key.getStatus() != InchiKeyStatus.OK) {
                throw new ExporterException("No InChIKey for " + result + ": " + key.getStatus());
            }
            result = key.getInchiKey();
        } else if (output.getAuxInfo() != null && !output.getAuxInfo().isEmpty()) {
            result = result + System.lineSeparator() + output.getAuxInfo();
        }
        return result.getBytes(StandardCharsets.UTF_8);
    }

    // "-WarnOnEmptyStructure /SAbs" to flags, ignoring case; null or blank gives none
    static InchiOptions inchiOptions(String options) throws ExporterException {
        InchiOptions.InchiOptionsBuilder builder = new InchiOptions.InchiOptionsBuilder();
        for (String token : (options == null ? "" : options).trim().split("\\s+")) {
            String name = token.replaceFirst("^[-/]", "");
            if (!name.isEmpty()) {
                builder.withFlag(Arrays.stream(InchiFlag.values())
                        .filter(flag -> flag.name().equalsIgnoreCase(name))
                        .findFirst()
                        .orElseThrow(() -> new ExporterException("Unknown InChI option: " + name)));
            }
        }
        return builder.build();
    }

    private static InchiInput toInchiInput(Molecule mol) {
        InchiInput input = new InchiInput();
        Map<MolAtom, InchiAtom> map = new HashMap<>();
        for (MolAtom atom : mol.atoms()) {
            InchiAtom a = new InchiAtom(atom.getSymbol(), atom.getLocation().x,
                    atom.getLocation().y, atom.getLocation().z);
            a.setCharge(atom.getCharge());
            a.setImplicitHydrogen(atom.getImplicitHcount());
            a.setIsotopicMass(atom.getMassno());
            map.put(atom, a);
            input.addAtom(a);
        }
        for (MolBond bond : mol.bonds()) {
            // types 1 to 4 are the ordinals of SINGLE, DOUBLE, TRIPLE, ALTERN; parities too
            int type = bond.getType();
            input.addBond(new InchiBond(map.get(bond.getAtom1()), map.get(bond.getAtom2()),
                    type >= 1 && type <= 4 ? InchiBondType.values()[type] : InchiBondType.SINGLE));
            if (bond.getParity() != 0) {
                InchiAtom[] r = refs(bond.getParityAtoms(), map);
                input.addStereo(InchiStereo.createDoubleBondStereo(r[0], r[1], r[2], r[3],
                        InchiStereoParity.values()[bond.getParity()]));
            }
        }
        for (MolAtom atom : mol.atoms()) {
            if (atom.getParity() != 0) {
                InchiAtom[] r = refs(atom.getParityAtoms(), map);
                input.addStereo(InchiStereo.createTetrahedralStereo(map.get(atom),
                        r[0], r[1], r[2], r[3], InchiStereoParity.values()[atom.getParity()]));
            }
        }
        return input;
    }

    // a null reference stands for an implicit hydrogen
    private static InchiAtom[] refs(MolAtom[] atoms, Map<MolAtom, InchiAtom> map) {
        return Arrays.stream(atoms)
                .map(atom -> atom == null ? InchiStereo.STEREO_IMPLICIT_H : map.get(atom))
                .toArray(InchiAtom[]::new);
    }
}
