// Stand-in for the toolkit's molecule.
package beldetia.struc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A molecule: ordered atoms and bonds, a dimension (0, 2 or 3) and an absolute-stereo flag.
 */
public class Molecule {

    private final List<MolAtom> atoms = new ArrayList<>();
    private final List<MolBond> bonds = new ArrayList<>();
    private int dim;
    private boolean absStereo;

    public List<MolAtom> atoms() {
        return atoms;
    }

    public List<MolBond> bonds() {
        return bonds;
    }

    public void add(MolAtom atom) {
        atoms.add(atom);
    }

    public void add(MolBond bond) {
        bonds.add(bond);
    }

    public void removeBond(MolBond bond) {
        bonds.remove(bond);
    }

    public int indexOf(MolAtom atom) {
        return atoms().indexOf(atom);
    }

    public MolAtom[] getAtomArray() {
        return atoms().toArray(new MolAtom[0]);
    }

    public MolBond[] getBondArray() {
        return bonds().toArray(new MolBond[0]);
    }

    public boolean isEmpty() {
        return atoms().isEmpty();
    }

    public int getDim() {
        return dim;
    }

    public void setDim(int dim) {
        this.dim = dim;
    }

    public boolean isAbsStereo() {
        return absStereo;
    }

    public void setAbsStereo(boolean absStereo) {
        this.absStereo = absStereo;
    }

    /** Returns the tetrahedral parity of the atom at the given index. */
    public int getParity(int atomIndex) {
        return atoms().get(atomIndex).getParity();
    }

    public boolean isReaction() {
        return false;
    }

    /** Returns a deep copy: new atoms and bonds, with stereo references to the copies. */
    @Override
    public Molecule clone() {
        Molecule copy = new Molecule();
        Map<MolAtom, MolAtom> map = new HashMap<>();
        for (MolAtom a : atoms) {
            MolAtom c = new MolAtom(a.getAtno());
            c.getLocation().set(a.getLocation());
            c.setCharge(a.getCharge());
            c.setImplicitHcount(a.getImplicitHcount());
            c.setMassno(a.getMassno());
            map.put(a, c);
            copy.add(c);
        }
        for (MolAtom a : atoms) {
            map.get(a).setParity(a.getParity(), copyOf(a.getParityAtoms(), map));
        }
        for (MolBond b : bonds) {
            MolBond c = new MolBond(map.get(b.getAtom1()), map.get(b.getAtom2()), b.getType());
            c.setParity(b.getParity(), copyOf(b.getParityAtoms(), map));
            copy.add(c);
        }
        copy.setDim(dim);
        copy.setAbsStereo(absStereo);
        return copy;
    }

    private static MolAtom[] copyOf(MolAtom[] refs, Map<MolAtom, MolAtom> map) {
        return refs == null ? null : Arrays.stream(refs).map(map::get).toArray(MolAtom[]::new);
    }

    /** Turns aromatic bonds into single and double bonds; a maximum matching gets the doubles. */
    public void dearomatize() {
        List<MolBond> aromatic = bonds().stream().filter(b -> b.getType() == 4)
                .collect(Collectors.toList());
        long atomCount = aromatic.stream().flatMap(b -> Stream.of(b.getAtom1(), b.getAtom2()))
                .distinct().count();
        List<MolBond> doubles = match(aromatic, 0, atomCount / 2, new HashSet<>(), new ArrayList<>());
        aromatic.forEach(b -> b.setType(doubles.contains(b) ? 2 : 1));
    }

    // The largest set of bonds from index 'from' on that share no atom, stopping at 'most'.
    private static List<MolBond> match(List<MolBond> bonds, int from, long most,
            Set<MolAtom> used, List<MolBond> taken) {
        List<MolBond> best = new ArrayList<>(taken);
        for (int k = from; k < bonds.size() && best.size() < most; k++) {
            MolBond b = bonds.get(k);
            if (!used.contains(b.getAtom1()) && !used.contains(b.getAtom2())) {
                used.addAll(List.of(b.getAtom1(), b.getAtom2()));
                taken.add(b);
                List<MolBond> m = match(bonds, k + 1, most, used, taken);
                best = m.size() > best.size() ? m : best;
                taken.remove(b);
                used.removeAll(List.of(b.getAtom1(), b.getAtom2()));
            }
        }
        return best;
    }
}
