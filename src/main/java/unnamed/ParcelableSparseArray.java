/*
 * Makes a SparseArray of Parcelable values transferable through a Parcel. writeToParcel writes the
 * size, then all keys as an int array, then all values as a Parcelable array. The parcel
 * constructor reads them back in that order and re-inserts each pair.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;
import android.util.SparseArray;

public class ParcelableSparseArray extends SparseArray<Parcelable> implements Parcelable {

	/**
	 * The creator passes the unmarshalling class loader to the constructor so that value classes
	 * can be resolved.
	 */
	public static final Parcelable.Creator<ParcelableSparseArray> CREATOR = ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<ParcelableSparseArray>() {
		@Override
		public ParcelableSparseArray createFromParcel(Parcel parcel, ClassLoader loader) {
			return new ParcelableSparseArray(parcel, loader);
		}

		@Override
		public ParcelableSparseArray[] newArray(int size) {
			return new ParcelableSparseArray[size];
		}
	});

	public ParcelableSparseArray() {
		super();
	}

	public ParcelableSparseArray(Parcel parcel, ClassLoader loader) {
		super();
		int size = parcel.readInt();
		// The array must have exactly the written length, because Parcel.readIntArray checks it.
		int[] keys = new int[size];
		parcel.readIntArray(keys);
		Parcelable[] values = parcel.readParcelableArray(loader);
		for(int i = 0; i < size; ++i) {
			this.put(keys[i], values[i]);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		int size = this.size();
		int[] keys = new int[size];
		Parcelable[] values = new Parcelable[size];
		// keyAt and valueAt walk entries in ascending key order, which keeps keys and values
		// index-aligned.
		for(int i = 0; i < size; ++i) {
			keys[i] = this.keyAt(i);
			values[i] = this.valueAt(i);
		}
		parcel.writeInt(size);
		parcel.writeIntArray(keys);
		parcel.writeParcelableArray(values, flags);
	}
}
