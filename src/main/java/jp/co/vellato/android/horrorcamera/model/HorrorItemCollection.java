/*
 * Builds the fixed catalogue of overlay items as one ordered list and lets callers pull out the
 * items of a single kind. The static factory is the only public way to obtain an instance, since
 * both constructors are private. It fills the list by calling the add methods in a set order.
 * Those calls fix each item's index: ten free items, then six of ChargedProduct04, nine of
 * ChargedProduct01, eight of ChargedProduct02 and seven of ChargedProduct03, forty in all.
 * Filtering returns new collections that share the same item objects.
 */
package jp.co.vellato.android.horrorcamera.model;

import java.util.ArrayList;

import jp.co.vellato.android.horrorcamera.R;

/**
 * Extends ArrayList directly, so callers can index, iterate and also modify the list.
 */
public class HorrorItemCollection extends ArrayList<HorrorItem> {

	private static final long serialVersionUID = 1L;

	private HorrorItemCollection() {
		super();
	}

	private HorrorItemCollection(int capacity) {
		super(capacity);
	}

	/**
	 * The call order sets the list order, not the enum order. Free items occupy indices 0 to 9 and
	 * ChargedProduct04 occupies 10 to 15, ahead of ChargedProduct01 at 16 to 24. Reordering these
	 * calls shifts every later index.
	 */
	public static HorrorItemCollection createHorrorItemCollection() {
		HorrorItemCollection collection = new HorrorItemCollection();
		collection.addFreeItem();
		collection.addProduct04();
		collection.addProduct01();
		collection.addProduct02();
		collection.addProduct03();
		return collection;
	}

	/**
	 * Scans the list once and keeps matching items in their original relative order. Enum
	 * constants are singletons, so == is a correct comparison. It also accepts FreeProduct and
	 * returns the ten free items. A kind with no items yields an empty collection, not null.
	 */
	public HorrorItemCollection getChargedGroup(HorrorItem.ItemType type) {
		HorrorItemCollection collection = new HorrorItemCollection();
		for(HorrorItem i : this) {
			if(i.getType() == type) {
				collection.add(i);
			}
		}
		return collection;
	}
	
	/**
	 * Each constructor call passes the layer drawable first and its icon second; swapping them
	 * would show the layer image as the icon.
	 */
	private void addFreeItem() {
		add(new HorrorItem(HorrorItem.ItemType.FreeProduct, R.drawable.summer_03, R.drawable.summer_03_icon));
		add(new HorrorItem(HorrorItem.ItemType.FreeProduct, R.drawable.summer_02, R.drawable.summer_02_icon));
		add(new HorrorItem(HorrorItem.ItemType.FreeProduct, R.drawable.shimai, R.drawable.icon_shimai));
		add(new HorrorItem(HorrorItem.ItemType.FreeProduct, R.drawable.ghost_19, R.drawable.icon19));
		add(new HorrorItem(HorrorItem.ItemType.FreeProduct, R.drawable.senaka, R.drawable.icon_senaka));
		add(new HorrorItem(HorrorItem.ItemType.FreeProduct, R.drawable.ghost_16, R.drawable.icon16));
		add(new HorrorItem(HorrorItem.ItemType.FreeProduct, R.drawable.ghost_14, R.drawable.icon14));
		add(new HorrorItem(HorrorItem.ItemType.FreeProduct, R.drawable.ghost_13, R.drawable.icon13));
		add(new HorrorItem(HorrorItem.ItemType.FreeProduct, R.drawable.ghost_01, R.drawable.icon01));
		add(new HorrorItem(HorrorItem.ItemType.FreeProduct, R.drawable.ghost_02, R.drawable.icon02));
	}

	private void addProduct04() {
		add(new HorrorItem(HorrorItem.ItemType.ChargedProduct04, R.drawable.summer_01, R.drawable.summer_01_icon));
		add(new HorrorItem(HorrorItem.ItemType.ChargedProduct04, R.drawable.summer_04, R.drawable.summer_04_icon));
		add(new HorrorItem(HorrorItem.ItemType.ChargedProduct04, R.drawable.summer_05, R.drawable.summer_05_icon));
		add(new HorrorItem(HorrorItem.ItemType.ChargedProduct04, R.drawable.summer_06, R.drawable.summer_06_icon));
		add(new HorrorItem(HorrorItem.ItemType.ChargedProduct04, R.drawable.summer_07, R.drawable.summer_07_icon));
		add(new HorrorItem(HorrorItem.ItemType.ChargedProduct04, R.drawable.summer_08, R.drawable.summer_08_icon));
	}

	private void addProduct01() {
		add(new HorrorItem(HorrorItem.ItemType.ChargedProduct01, R.drawable.ghost_20, R.drawable.icon20));
		add(new HorrorItem(HorrorItem.ItemType.ChargedProduct01, R.drawable.ghost_11, R.drawable.icon11));
		add(new HorrorItem(HorrorItem.ItemType.ChargedProduct01, R.drawable.ghost_06, R.drawable.icon06));
		add(new HorrorItem(HorrorItem.ItemType.ChargedProduct01, R.drawable.ghost_09, R.drawable.icon09));
		add(new HorrorItem(HorrorItem.ItemType.ChargedProduct01, R.drawable.ghost_15, R.drawable.icon15));
		add(new HorrorItem(HorrorItem.ItemType.ChargedProduct01, R.drawable.ghost_07, R.drawable.icon07));
		add(new HorrorItem(HorrorItem.ItemType.ChargedProduct01, R.drawable.ghost_05, R.drawable.icon05));
		add(new HorrorItem(HorrorItem.ItemType.ChargedProduct01, R.drawable.ghost_04, R.drawable.icon04));
		add(new HorrorItem(HorrorItem.ItemType.ChargedProduct01, R.drawable.ghost_12, R.drawable.icon12));
	}

	private void addProduct02() {
		add(new HorrorItem(HorrorItem.ItemType.ChargedProduct02, R.drawable.ghost_21, R.drawable.icon21));
		add(new HorrorItem(HorrorItem.ItemType.ChargedProduct02, R.drawable.ghost_22, R.drawable.icon22));
		add(new HorrorItem(HorrorItem.ItemType.ChargedProduct02, R.drawable.ghost_23, R.drawable.icon_23));
		add(new HorrorItem(HorrorItem.ItemType.ChargedProduct02, R.drawable.ghost_24, R.drawable.icon_24));
		add(new HorrorItem(HorrorItem.ItemType.ChargedProduct02, R.drawable.ghost_25, R.drawable.icon_25));
		add(new HorrorItem(HorrorItem.ItemType.ChargedProduct02, R.drawable.ghost_26, R.drawable.icon_26));
		add(new HorrorItem(HorrorItem.ItemType.ChargedProduct02, R.drawable.ghost_27, R.drawable.icon_27));
		add(new HorrorItem(HorrorItem.ItemType.ChargedProduct02, R.drawable.ghost_28, R.drawable.icon_28));
	}

	private void addProduct03() {
		add(new HorrorItem(HorrorItem.ItemType.ChargedProduct03, R.drawable.ghost03_00, R.drawable.icon03_00));
		add(new HorrorItem(HorrorItem.ItemType.ChargedProduct03, R.drawable.ghost03_01, R.drawable.icon03_01));
		add(new HorrorItem(HorrorItem.ItemType.ChargedProduct03, R.drawable.ghost03_02, R.drawable.icon03_02));
		add(new HorrorItem(HorrorItem.ItemType.ChargedProduct03, R.drawable.ghost03_03, R.drawable.icon03_03));
		add(new HorrorItem(HorrorItem.ItemType.ChargedProduct03, R.drawable.ghost03_04, R.drawable.icon03_04));
		add(new HorrorItem(HorrorItem.ItemType.ChargedProduct03, R.drawable.ghost03_05, R.drawable.icon03_05));
		add(new HorrorItem(HorrorItem.ItemType.ChargedProduct03, R.drawable.ghost03_06, R.drawable.icon03_06));
	}
}
