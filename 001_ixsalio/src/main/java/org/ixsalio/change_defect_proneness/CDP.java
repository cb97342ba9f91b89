/*
 * Holds three int counters for one entry, changes, defects and prodChanges, each starting at zero
 * and raised by one through its increase method or set directly; equals, hashCode and toString
 * cover all three.
 */
package org.ixsalio.change_defect_proneness;

public class CDP {

	int changes = 0;
	int defects = 0;
	int prodChanges = 0;

	public int getChanges() {
		return changes;
	}
	public void setChanges(int changes) {
		this.changes = changes;
	}
	public int getDefects() {
		return defects;
	}
	public void setDefects(int defects) {
		this.defects = defects;
	}
	public int getProdChanges() {
		return prodChanges;
	}
	public void setProdChanges(int prodChanges) {
		this.prodChanges = prodChanges;
	}
	public void increaseChanges(){
		this.changes++;
	}
	public void increaseProdChanges(){
		this.prodChanges++;
	}
	public void increaseDefects(){
		this.defects++;
	}
	
	/**
	 * Folds the counters in the order changes, defects, prodChanges with 31, so a fresh instance
	 * hashes to 31*31*31 = 29791; the value shifts with every increase, so an instance held in a
	 * hash set or used as a map key must not change afterwards.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + changes;
		result = prime * result + defects;
		result = prime * result + prodChanges;
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CDP other = (CDP) obj;
		if (changes != other.changes)
			return false;
		if (defects != other.defects)
			return false;
		if (prodChanges != other.prodChanges)
			return false;
		return true;
	}
	@Override
	public String toString() {
		return "CDP [changes=" + changes + ", defects=" + defects + ", prodChanges=" + prodChanges + "]";
	}
	
	
	
}
