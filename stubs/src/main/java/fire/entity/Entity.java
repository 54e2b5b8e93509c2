// Stand-in for the host framework (fire): the base of every entity, keyed by a String id.
package fire.entity;

import java.io.Serializable;
import java.util.UUID;

public class Entity implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Called before an insert: a new id where there is none.
	 */
	public void onSave() {
		if (id == null || id.isEmpty()) {
			id = UUID.randomUUID().toString().replace("-", "");
		}
	}

	/**
	 * Called before an update.
	 */
	public void onUpdate() {
	}
}
