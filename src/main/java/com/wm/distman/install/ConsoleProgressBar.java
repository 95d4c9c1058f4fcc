/*
 * Draws a text progress bar on standard output, one mark per step. Each step prints a dot, or a
 * localized percent label at nonzero multiples of ten, with a line break after multiples of fifty.
 * update draws only the steps after lastDisplayValue, while refresh redraws from zero.
 */
package com.wm.distman.install;

public class ConsoleProgressBar {
   protected int lastDisplayValue = 0;
   protected int value = 0;

   public int getValue() {
       return value;
   }
   public void setValue(int value) {
       this.value = value;
   }

   public ConsoleProgressBar()
   {
          value = 0;
          lastDisplayValue = 0; 
   } 

   public ConsoleProgressBar(int value)
   {
          this.value = value;
          lastDisplayValue = 0; 
   } 

   /**
    * A negative value is dropped without changing anything.
    */
   public void update(int value) {
      if (value < 0)
      {
         return;
      }
      setValue(value);
      update();
   }
   /**
    * A value lower than the last drawn one gives displayRange a start past its stop, so nothing
    * prints, but lastDisplayValue still drops to that value.
    */
   public void update() {
      if (value == lastDisplayValue)
         return;

      setValue(value);
      displayRange(lastDisplayValue + 1,
            value);
      lastDisplayValue = value;
   }

   public void refresh(int value) {
      setValue(value);
      refresh();
   }
   public void refresh() {
      displayRange(0, value);
      lastDisplayValue = value;
   }
   /**
    * Example: displayRange(11, 25) prints dots for 11 to 19, the label for 20 and dots for 21 to
    * 25; refresh passes 0, which prints a dot.
    */
   protected void displayRange(int start, int stop) {
      String percent;

      if (start < 0)
         start = 0;
      if (stop < 0)
         stop = 0;

      int index=0;
      if(start > stop) {
         return;
      }
         
      for(index=start; index <= stop; index++) {
         if(index != 0 && index % 10 == 0) {
            percent = DistManUtils.msg(DistManUtils.resourceBundle,
                              "ConsoleProgressBar.percentDisplay",
			Integer.toString(index));
            System.out.print(percent);
            if(index % 50 == 0) {
               System.out.println();
            }
         }
         else {
            System.out.print(".");
         }
      }

      System.out.flush();
   }
}
