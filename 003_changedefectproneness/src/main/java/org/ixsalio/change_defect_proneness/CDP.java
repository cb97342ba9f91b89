/*
 * Holds three mutable counters for one entry: changes, defects and production-file changes. Each
 * starts at zero and is raised one step at a time by the increase methods or overwritten by the
 * setters. Equality and hashing go by all three values.
 */
package org.ixsalio.change_defect_proneness;

/**
 * This class holds the results of the Change and Defect Proneness
 * It contains:
 * - number of changes
 * - number of defects
 * - number of production file changes
 * 
 */
public class CDP {
	
	int changes=0;
	int defects=0;
	int prodChanges=0;
	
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
	
	public void increaseChanges() {
		changes++;
	}
	public void increaseProdChanges() {
		prodChanges++;
	}
	
	public void increaseDefects() {
		defects++;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The counters are folded in field order with multiplier 31; for example changes=1,
		// defects=0, prodChanges=0 gives 31*1+1=32, then 31*32=992, then 31*992=30752.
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
		// Comparing getClass rather than using instanceof means a subclass instance never equals a
		// CDP, even with identical counts.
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
