// Stand-in for the Bukkit server and API: a player's 36 storage slots and 4 armour slots, where
// an empty slot holds null.
package org.bukkit.inventory;

public class PlayerInventory {
	private static final int MAX_STACK = 64;
	private final ItemStack[] contents = new ItemStack[36];
	private final ItemStack[] armor = new ItemStack[4];

	public synchronized ItemStack[] getContents() {
		return contents.clone();
	}

	public synchronized ItemStack[] getArmorContents() {
		return armor.clone();
	}

	public synchronized void clear() {
		java.util.Arrays.fill(contents, null);
		java.util.Arrays.fill(armor, null);
	}

	public synchronized void setItem(int slot, ItemStack item) {
		contents[slot] = item;
	}

	// Tops up stacks of the same id to 64 first, then fills empty slots; what does not fit is lost.
	public synchronized void addItem(ItemStack... items) {
		for (ItemStack item : items) {
			int left = item.getAmount();
			for (int slot = 0; slot < contents.length && left > 0; slot++) {
				ItemStack stack = contents[slot];
				if (stack != null && stack.getTypeId() == item.getTypeId() && stack.getAmount() < MAX_STACK) {
					int moved = Math.min(left, MAX_STACK - stack.getAmount());
					stack.setAmount(stack.getAmount() + moved);
					left -= moved;
				}
			}
			for (int slot = 0; slot < contents.length && left > 0; slot++) {
				if (contents[slot] == null) {
					contents[slot] = new ItemStack(item.getTypeId(), Math.min(left, MAX_STACK));
					left -= contents[slot].getAmount();
				}
			}
		}
	}
}
