// Stand-in for the host framework (jspgen): an admin user, from the stand-in's own user table.
package jspgen.entity;

import fire.entity.Entity;

public class User extends Entity {
	private static final long serialVersionUID = 1L;

	protected String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
