// Stand-in for the toolkit's reaction: components by role and an arrow type.
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A reaction with components by role (0 reactant, 1 product, 2 agent) and an arrow type
 * (0 ordinary, 1 equilibrium). Atoms and bonds span all components.
 */
public class RxnMolecule extends Molecule {

    private final List<List<Molecule>> components =
            List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    private int reactionArrowType;

    public void addComponent(Molecule component, int role) {
        components.get(role).add(component);
    }

    public void removeComponent(int role, int index) {
        components.get(role).remove(index);
    }

    public Molecule[] getReactants() {
        return components.get(0).toArray(new Molecule[0]);
    }

    public Molecule[] getProducts() {
        return components.get(1).toArray(new Molecule[0]);
    }

    public Molecule[] getAgents() {
        return components.get(2).toArray(new Molecule[0]);
    }

    public int getAgentCount() {
        return components.get(2).size();
    }

    public int getReactionArrowType() {
        return reactionArrowType;
    }

    public void setReactionArrowType(int reactionArrowType) {
        this.reactionArrowType = reactionArrowType;
    }

    @Override
    public boolean isReaction() {
        return true;
    }

    @Override
    public List<MolAtom> atoms() {
        return components.stream().flatMap(List::stream).flatMap(c -> c.atoms().stream())
                .collect(Collectors.toList());
    }

    @Override
    public List<MolBond> bonds() {
        return components.stream().flatMap(List::stream).flatMap(c -> c.bonds().stream())
                .collect(Collectors.toList());
    }

    /** Copies every component and the arrow type. */
    @Override
    public RxnMolecule clone() {
        RxnMolecule copy = new RxnMolecule();
        for (int role = 0; role < 3; role++) {
            for (Molecule c : components.get(role)) {
                copy.addComponent(c.clone(), role);
            }
        }
        copy.setDim(getDim());
        copy.setAbsStereo(isAbsStereo());
        copy.setReactionArrowType(reactionArrowType);
        return copy;
    }
}
