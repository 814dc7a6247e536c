// Stand-in for the Eclipse Nebula Opal ChoiceItem (Nebula is served by no registry here): only the members this program calls.
package org.eclipse.nebula.widgets.opal.dialog;

/** One choice of {@link Dialog#choice}: the button text (instruction) and its explanation (text). */
public class ChoiceItem {
	private final String instruction, text;

	public ChoiceItem(String instruction, String text) {
		this.instruction = instruction;
		this.text = text;
	}

	public String getInstruction() { return instruction; }
	public String getText() { return text; }
}
