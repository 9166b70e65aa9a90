/*
 * Exposes a fixed array of enum constants as a read-only list that also serves as Kotlin's
 * EnumEntries. Size and positional access read the array directly. contains, indexOf and
 * lastIndexOf avoid a scan: they treat an element's ordinal as its expected slot and compare by
 * identity.
 */
package app.enums;

import embedding.StringFormats;

import kotlin.collections.AbstractList;
import kotlin.enums.EnumEntries;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class EnumEntriesList extends AbstractList implements EnumEntries, Serializable{
   /**
    * The array is stored as given, and lookups assume the constant with ordinal i sits at index i.
    */
   public final Enum[] entries;
   

   public EnumEntriesList(Enum[] entries){
      super();
      Intrinsics.checkNotNullParameter(entries, "entries");
      this.entries = entries;
   }

   @Override
   public final int getSize() {
      return this.entries.length;
   }

   @Override
   public final boolean contains(Object element) {
      // Lookup checks a single slot: an element with ordinal 2 counts as present only if
      // entries[2] is that same object. A constant of another enum class with the same ordinal
      // gives false, and an ordinal past the end gives false instead of throwing.
      if (element instanceof Enum) {
         Enum entry = (Enum)element;
         Intrinsics.checkNotNullParameter(entry, "element");
         int ordinal = entry.ordinal();
         Intrinsics.checkNotNullParameter(entries, "<this>");
         return (ordinal >= 0 && ordinal < entries.length? entries[ordinal] : null) == entry;
      } else {
         return false;
      }
   }

   @Override
   public final Object get(int index) {
      int length=entries.length;
      if (index >= 0 && index < length) {
         return entries[index];
      }else{
         // With three entries, get(5) fails with the message "index: 5, size: 3".
         throw new IndexOutOfBoundsException(StringFormats.concat("index: ", index, ", size: ", length));
      }
   }

   @Override
   public final int indexOf(Object element) {
      if (!(element instanceof Enum)) {
         return -1;
      }else{
         Enum entry = (Enum)element;
         Intrinsics.checkNotNullParameter(entry, "element");
         int ordinal = entry.ordinal();
         Intrinsics.checkNotNullParameter(entries, "<this>");
         return (ordinal >= 0 && ordinal < entries.length? entries[ordinal] : null) == entry ? ordinal : -1;
      }
   }

   @Override
   public final int lastIndexOf(Object element) {
      // Because only the ordinal's slot is checked, this returns the same result as indexOf.
      if (!(element instanceof Enum)) {
         return -1;
      }else {
         Enum entry = (Enum)element;
         Intrinsics.checkNotNullParameter(entry, "element");
         int ordinal = entry.ordinal();
         Intrinsics.checkNotNullParameter(entries, "<this>");
         return (ordinal >= 0 && ordinal < entries.length? entries[ordinal] : null) == entry ? ordinal : -1;
      }
   }

}
