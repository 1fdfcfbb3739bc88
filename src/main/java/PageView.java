/*
 * Parses a tab-separated list of item records into ImageSprite entries and paints the control,
 * either as a bare bitmap or as a bitmap with bevel, state text and per-item text, colour squares
 * and images. readItems and readItemData walk the list with a cursor (tokenStart/tokenEnd) shared
 * by readInt and readString. Items whose names carry "_BLINKING" share one timer owned by the
 * view, and images not found locally are queued on appletHelper. paint redraws every item, or only
 * the item chosen by selectItem, and then resets that choice. waitFor and wakeWaiter pair on the
 * view's monitor so a caller can block until resizeToImage runs or a timeout passes.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.Timer;

// View state of a page control: parses tab-separated item lists and paints
// bitmaps, text, images and blinking items onto the control.
class PageView{
/**
 * With a nonzero style the list is parsed at once; otherwise items stays null and itemCount 0
 * until readItems is called.
 */
public PageView(int iPageId,DialogWindow iHost,JComponent iComponent,int iStyle,String list){
  pageId=iPageId;
  host=iHost;
  component=iComponent;
  component.setDoubleBuffered(true);
  if(iStyle!=0) readItems(list,iStyle);
  }

 /**
  * Static, so at most one view counts as active and one as hovered; paint compares itself against
  * these to draw the pressed offset and the hover bevel.
  */
 static PageView activeView=null,hoverView=null;
 static ImageSprite hoverItem=null;
 public Timer blinkTimer=null;

 /**
  * Starts a repeating Swing timer whose ticks go to a BlinkListener bound to this view; the caller
  * keeps the handle in blinkTimer so it can be stopped later.
  */
 Timer createBlinkTimer(int delay){
   Timer timer=new Timer(500,new BlinkListener(this));
   timer.start();
   return timer;
  }

 /**
  * Returns the name cut before "_BLINKING", so "lamp_BLINKING:lamp_off" gives "lamp". A marked
  * name flags the item as blinking and loads the alternate image named after the first colon
  * ("lamp_off"). An unmarked name on a blinking item clears the flag and stops the shared timer
  * once no item blinks.
  */
 String resolveBlinkText(ImageSprite item){
   String blinkName=item.name;
   int blinkIndex=blinkName.indexOf("_BLINKING");
   if(blinkIndex!=-1){
     blinkName=blinkName.substring(0,blinkIndex);
     // The shared timer is created by the first blinking item.
     if(!item.blinking){
       item.blinking=true;
       if(blinkTimer==null)
         blinkTimer=createBlinkTimer(500);
      }
     int colonIndex=item.name.indexOf(':');
     if(colonIndex!=-1){
       String altSource=item.name.substring(colonIndex+1);
       // The alternate image is only looked up again when its name changes, since altName caches
       // the last loaded name.
       if(!altSource.equals(item.altName)){
         item.altName=item.name.substring(colonIndex+1);
         // The local image table is tried first; -1 means not found, and the image is then
         // requested from the host's web port.
         int localIndex=devwin.appletHelper.findImage(item.altName,host.dialogName);
         if(localIndex!=-1){
           item.altIcon=devwin.images[localIndex];
          }else{
           int port=host.connection.port;
           int mainPort=devwin.mainWindow.connection.port;
           int language=0;
           int bmpIndex=0;
           // An IPv6 host address contains ':', so it is bracketed and forced to http to keep it
           // apart from the port separator.
           String base=host.owner.protocol+"://"+host.hostAddress;
           if(host.hostAddress.indexOf(':')!=-1) base="http://["+host.hostAddress+"]";
           // The path packs the bitmap name, connection port, main window port, page id and image
           // index as colon-separated fields; language and bmpIndex are fixed at 0.
           base=base+":"+host.owner.webPort+"/"+language+"LOADGIF"+":BMP="+item.altName+":PRT="+port+":MPR="+mainPort+":IDN="+pageId+":"+"#"+bmpIndex+":";
           try{
             URL url=new URL(base);
             item.altIcon=devwin.appletHelper.loadImage(url);
            }catch(Exception exception){
             System.out.println("Could not doenload alt image "+item.altName+","+exception.getMessage());
            }
          }
        }
      }
    }else if(item.blinking){
     item.blinking=false;
     boolean active=false;
     // The scan includes this item, already cleared, so the timer stops only when this was the
     // last blinking item.
     for(int index=0;index<items.length;index++){
       ImageSprite candidate=items[index];
       if(candidate!=null&&candidate.blinking){
         active=true;
         break;
        }
      }
     if(!active&&blinkTimer!=null){
       blinkTimer.stop();
       blinkTimer=null;
      }
    }
   return blinkName;
  }

 @Override
 protected void finalize()throws Throwable{
   if(blinkTimer!=null) blinkTimer.stop();
   super.finalize();
  }

 public void repaintAll(){
  repaint(null);
 }

 public void repaint(Rectangle iRectangle){
   if(iRectangle==null){
    component.repaint();
   }else{
    component.repaint(iRectangle.x,iRectangle.y,iRectangle.width,iRectangle.height);
   }
 }
 
 /**
  * The next paint then redraws only this item. The repaint rectangle is the item cell scaled by
  * fontScale: x 10 and cellWidth 20 at scale 1.5 give x 15, width 30.
  */
 public void selectItem(int index){
   selectedIndex=index;
   ImageSprite pageItem=items[index];
   repaint(new Rectangle((int)(pageItem.x*devwin.fontScale),(int)(pageItem.y*devwin.fontScale),(int)(pageItem.cellWidth*devwin.fontScale),
                         (int)(pageItem.cellHeight*devwin.fontScale)));
  }

 public void paint(Graphics graphics){
   Image image=null;
   int x=0,y=0;
   // Nothing is drawn without a graphics context or a component.
   if(graphics==null||component==null) return;
   // With focusState -2 or tag "SCREENSHOT" only the bitmap is drawn at the origin, scaled by
   // fontScale; items, bevel and text are skipped.
   if(bitmap!=null&&(focusState==-2||tag.equals("SCREENSHOT"))){
     // A scale within 0.01 of 1 is treated as unscaled and drawn at the image's own size.
     if(devwin.fontScale>0.99&&devwin.fontScale<1.01){
       graphics.drawImage(bitmap,x,y,component);
      }else{
       graphics.drawImage(bitmap,x,y,(int)(bitmap.getWidth(null)*devwin.fontScale),(int)(bitmap.getHeight(null)*devwin.fontScale),component);
      }
    }else{
     Dimension dimension=component.size();
     int height=dimension.height;
     int width=dimension.width;
     // The background is cleared only on a full repaint; a single-item repaint after selectItem
     // draws over the existing pixels.
     if(selectedIndex==-1){
       graphics.setColor(component.getBackground());
       graphics.fillRect(0,0,width,height);
      }
     if(bitmap!=null){
       StyledButton button=null;
       LinkLabel label=null;
       // Only these two control types carry the pressed and focus state read below; any other
       // component logs an error and paints nothing more.
       if(component instanceof StyledButton){
        button=(StyledButton)component;
       }else if(component instanceof LinkLabel){
        label=(LinkLabel)component;
       }else{
        System.out.println("Error! Cannot put bitmap on wrong control id="+pageId);
        return;
       }
       int bitmapX=0,bitmapY=0;
       boolean drawBevel=false;
       Rectangle bounds=null;
       if(selectedIndex==-1){
         int bitmapWidth=(int)(bitmap.getWidth(component)*devwin.fontScale);
         int bitmapHeight=(int)(bitmap.getHeight(component)*devwin.fontScale);
         if(focusState>=0){
           // Centres the bitmap: width 100 and scaled bitmap 40 give bounds x (100-40-2)/2+1 = 30
           // and width 42, with the bitmap one pixel inside at x 31, y 2.
           bounds=new Rectangle((width-bitmapWidth-2)/2+1,2,bitmapWidth+2,bitmapHeight+2);
           bitmapX=bounds.x+1;
           bitmapY=2;
           // Pressed (focusState 1) or active: the image shifts one pixel down and right, and
           // drawBevel is later passed as true.
           if(focusState==1||this==activeView){
            bitmapX++;
            bitmapY++;
            drawBevel=true;
           }
         }
         // && binds tighter than ||: a hovered and pressed label, or a focused button whose view
         // is also focused, gets a white top/left and black bottom/right edge over the bitmap.
         if(label!=null&&label.hovered&&label.pressed||button!=null&&button.focused&&focused){
           if(focusState==-1){
             if(devwin.fontScale>0.99&&devwin.fontScale<1.01){
              graphics.drawImage(bitmap,x,y,component);
             }else{
              graphics.drawImage(bitmap,x,y,bitmapWidth,bitmapHeight,component);
            }
           }else{
            graphics.drawImage(bitmap,bitmapX,bitmapY,bitmapWidth,bitmapHeight,component);
          }
           graphics.setColor(Color.white);
           graphics.fillRect(bitmapX,bitmapY,bitmapWidth,1);
           graphics.fillRect(bitmapX,bitmapY,1,bitmapHeight);
           graphics.setColor(Color.black);
           graphics.drawLine(bitmapX+1,bitmapY+bitmapHeight-1,bitmapX+bitmapWidth-1,bitmapY+bitmapHeight-1);
           graphics.drawLine(bitmapX+bitmapWidth-1,bitmapY+1,bitmapX+bitmapWidth-1,bitmapY+bitmapHeight-1);
          }else if(focusState==-1){
           if(devwin.fontScale>0.99&&devwin.fontScale<1.01){
            graphics.drawImage(bitmap,x,y,component);
           }else{
            graphics.drawImage(bitmap,x,y,bitmapWidth,bitmapHeight,component);
          }
         }else{
           graphics.drawImage(bitmap,bitmapX,bitmapY,bitmapWidth,bitmapHeight,component);
         }
        }
       // The loop covers all items, or only the one set by selectItem; selectedIndex is reset here
       // so the following paint is full again.
       if(itemCount!=0&&items!=null){
         int first=0;
         int last=itemCount;
         if(selectedIndex!=-1){
           first=selectedIndex;
           last=selectedIndex+1;
           selectedIndex=-1;
         }
         for(int index=first;index<last;index++){
           ImageSprite pageItem=items[index];
           if(pageItem==null) continue;
           // Style 0 lists use unscaled coordinates: frame 100 and up sets a TimesRoman font of
           // size dims[0], and only frame 100 writes the name; other items with a source index
           // draw a 4x4 colour square.
           if(style==0) {
             if(pageItem.frame>=100){
               graphics.setFont(new Font("TimesRoman",0,pageItem.dims[0]));
               if(pageItem.frame==100&&pageItem.name!=null){
                 graphics.drawString(pageItem.name,bitmapX+x+pageItem.x,bitmapY+y+pageItem.y);
               }
              }else if(pageItem.sourceIndex!=-1){
               graphics.setColor(new Color(
                pageItem.red,pageItem.green,
                pageItem.blue));
               graphics.fillRect(bitmapX+x+pageItem.x,bitmapY+y+pageItem.y,4,4);
              }
            }else{
              // A label wins over every other kind: white dialog font, 9 pixels lower, offsets
              // added before scaling.
              if(pageItem.label!=null){
               graphics.setFont(host.owner.dialogFont);
               graphics.setColor(Color.white);
               graphics.drawString(pageItem.label,(int)((bitmapX+x+pageItem.x)*devwin.fontScale),(int)((bitmapY+y+pageItem.y+9)*devwin.fontScale));
              }else if(pageItem.visible&&pageItem.imageIndex!=-1){
               // A blinking item with blinkOn set draws the alternate icon, then clears blinkOn;
               // the other branch sets it, so each paint of a blinking item alternates between
               // the two images.
               if(pageItem.blinking&&pageItem.blinkOn){
                 if(pageItem.altIcon!=null){
                  // The cell size is refreshed from the image actually drawn, and selectItem and
                  // hitTest use it later.
                  pageItem.cellWidth=pageItem.altIcon.getWidth(null);
                  pageItem.cellHeight=pageItem.altIcon.getHeight(null);
                  graphics.drawImage(pageItem.altIcon,(int)((bitmapX+x+pageItem.x)*devwin.fontScale),(int)((bitmapY+y+pageItem.y)*devwin.fontScale),
                   (int)(pageItem.cellWidth*devwin.fontScale),(int)(pageItem.cellHeight*devwin.fontScale),component);
                 }
                if(pageItem.blinking) pageItem.blinkOn=false;
                }else{
                  image=devwin.images[pageItem.imageIndex];
                  pageItem.cellWidth=image.getWidth(null);
                  pageItem.cellHeight=image.getHeight(null);
                  graphics.drawImage(image,(int)((bitmapX+x+pageItem.x)*devwin.fontScale),(int)((bitmapY+y+pageItem.y)*devwin.fontScale),
                   (int)(pageItem.cellWidth*devwin.fontScale),(int)(pageItem.cellHeight*devwin.fontScale),component);
                 if(pageItem.blinking) pageItem.blinkOn=true;
                }
               // The hover bevel surrounds the cell by 2 pixels and is drawn only when this item
               // is selected and is the hovered item of the hovered view.
               if(pageItem.selected&&pageItem==hoverItem&&this==hoverView){
                Rectangle rectangle=new Rectangle((int)(pageItem.x*devwin.fontScale)-2,(int)(pageItem.y*devwin.fontScale)-2,(int)(pageItem.cellWidth*devwin.fontScale)+4,
                 (int)(pageItem.cellHeight*devwin.fontScale)+4);
                host.owner.drawBevel(graphics,rectangle,false);
               }
              }else if(pageItem.frame==5&&pageItem.name!=null){
               // Frame 5 draws nothing; it sets a font named by the item for the items painted
               // after it in this loop.
               graphics.setFont(new Font(pageItem.name,0,pageItem.dims[0]));
              }else if(pageItem.frame==6||pageItem.frame==7||pageItem.frame==3){
               // frames 3, 6 and 7 are not drawn here
              }else if(pageItem.frame==10){
                // Frame 10 draws itself, and the break ends the loop, so items after it are not
                // painted.
                pageItem.draw(index,graphics,bitmapX+x,bitmapY+y);
                break;
              }else if(pageItem.frame==1&&pageItem.sourceIndex!=-1){
               graphics.setColor(new Color(
                pageItem.red,pageItem.green,
                pageItem.blue));
               // Frame 1 draws its square offset by -3, covering the three pixels up and left of
               // its point.
               graphics.fillRect(bitmapX+x+pageItem.x-3,bitmapY+y+pageItem.y-3,4,4);
              }else if(pageItem.frame==4&&pageItem.imageIndex!=-1){
               image=devwin.images[pageItem.imageIndex];
               // Same blink alternation as the visible-image branch; any exception while drawing
               // is ignored and the loop moves on.
               try{
                if(pageItem.blinking&&pageItem.blinkOn){
                  if(pageItem.altIcon!=null){
                    pageItem.cellWidth=pageItem.altIcon.getWidth(null);
                    pageItem.cellHeight=pageItem.altIcon.getHeight(null);
                    graphics.drawImage(pageItem.altIcon,(int)((bitmapX+x+pageItem.x)*devwin.fontScale),(int)((bitmapY+y+pageItem.y)*devwin.fontScale),
                     (int)(pageItem.cellWidth*devwin.fontScale),(int)(pageItem.cellHeight*devwin.fontScale),component);
                   }
                  if(pageItem.blinking) pageItem.blinkOn=false;
                 }else{
                   pageItem.cellWidth=image.getWidth(null);
                   pageItem.cellHeight=image.getHeight(null);
                   graphics.drawImage(image,(int)((bitmapX+x+pageItem.x)*devwin.fontScale),(int)((bitmapY+y+pageItem.y)*devwin.fontScale),
                   (int)(pageItem.cellWidth*devwin.fontScale),(int)(pageItem.cellHeight*devwin.fontScale),component);
                  if(pageItem.blinking) pageItem.blinkOn=true;
                 }
                 if(pageItem.selected&&pageItem==hoverItem&&this==hoverView){
                  Rectangle rectangle=new Rectangle((int)(pageItem.x*devwin.fontScale)-2,(int)(pageItem.y*devwin.fontScale)-2,(int)(pageItem.cellWidth*devwin.fontScale)+4,
                   (int)(pageItem.cellHeight*devwin.fontScale)+4);
                  host.owner.drawBevel(graphics,rectangle,false);
                 }
                }catch(Exception exception){
                }
              }else if(pageItem.frame==2&&pageItem.name!=null){
               // Frame 2 uses whatever font and colour earlier items left set.
               graphics.drawString(pageItem.name,(int)((bitmapX+x+pageItem.x)*devwin.fontScale),(int)((bitmapY+y+pageItem.y)*devwin.fontScale));
              }else if(pageItem.frame==11&&pageItem.name!=null){
               graphics.setFont(host.owner.dialogFont);
               graphics.setColor(Color.black);
               graphics.drawString(pageItem.name,(int)((bitmapX+x+pageItem.x)*devwin.fontScale),(int)((bitmapY+y+pageItem.y+9)*devwin.fontScale));
              }
            }
          }
       }
      // Bevel, border and text need bounds, which exist only on a full repaint with focusState 0
      // or more.
      if(focusState>=0&&bounds!=null){
        host.owner.drawBevel(graphics,bounds,drawBevel);
        // A group starting with 'b' gets a white border; an empty or other group gets black.
        if(!host.group.equals("")&&host.group.charAt(0)=='b'){
         graphics.setColor(Color.white);
        }else{
         graphics.setColor(Color.black);
        }
        graphics.drawRect(bounds.x-1,bounds.y-1,bounds.width+1,bounds.height+1);
        // The focus owner gets a second rectangle one pixel further out.
        if(component.isFocusOwner())
         graphics.drawRect(bounds.x-2,bounds.y-2,bounds.width+2,bounds.height+2);
        // The control's text is centred under the bounds, with its baseline one ascent below the
        // bottom edge.
        String stateText="";
        if(component instanceof StyledButton){
         stateText=((StyledButton)component).getText();
        }else if(component instanceof LinkLabel){
         stateText=((LinkLabel)component).getText();
        }
        if(!stateText.equals("")){
          graphics.setFont(devwin.labelFont);
          FontMetrics fontMetrics=graphics.getFontMetrics();
          graphics.drawString(stateText,bounds.x+(bounds.width-fontMetrics.stringWidth(stateText))/2,bounds.y+bounds.height+fontMetrics.getAscent());
         }
        }
       }
     }
  }

 public DialogWindow host;
 public int pageId;
 public Image bitmap=null;
 /**
  * style is the list's first token; 0 selects the simple painting branch. itemCount is the length
  * of items.
  */
 public int style,itemCount=0;
 public String tag=null;
 public JComponent component;
 public ImageSprite items[]=null;
 int sessionId,delayValue;
 /**
  * focusState: -2 bitmap only, -1 bitmap at origin without bevel, 0 or more centred with bevel, 1
  * pressed. selectedIndex -1 means a full repaint.
  */
 public int selectedIndex=-1,textIndex=0,imageIndex=0,tokenStart=0,tokenEnd=0,focusState=-1;
 /**
  * 1 while waitFor is waiting, 0 once woken or finished.
  */
 volatile byte waitState=0;
 boolean focused=false;
 public boolean blinking=false;

 /**
  * Reads from tokenStart up to the next tab and moves past it, so every token, the last included,
  * must end with a tab; a missing tab or a non-numeric token throws.
  */
 public int readInt(String field){
   tokenEnd=field.indexOf('\t',tokenStart);
   String token=field.substring(tokenStart,tokenEnd);
   tokenStart=tokenEnd+1;
   return Integer.parseInt(token);
  }

 public String readString(String field){
   tokenEnd=field.indexOf('\t',tokenStart);
   String token=field.substring(tokenStart,tokenEnd);
   tokenStart=tokenEnd+1;
   return token;
  }

 /**
  * Sizes the slot to the bitmap plus 6 pixels each way, so 32x32 gives 38x38, then releases any
  * thread in waitFor.
  */
 void resizeToImage(){
   if(bitmap==null) return;
   int newWidth=bitmap.getWidth(component)+6;
   int newHeight=bitmap.getHeight(component)+6;
   SlotLayout.setSlotBounds(host,pageId,-1,-1,newWidth,newHeight);
   wakeWaiter();
  }

 /**
  * Returns 1 if wakeWaiter cleared waitState, 0 on timeout or interrupt. A waiter already flagged
  * is notified first. A negative millis waits with no limit, and so does 0, since wait(0) has no
  * timeout.
  */
 int waitFor(int millis){
   int result;
   if(waitState!=0){
     synchronized(this){
       notify();
       waitState=0;
     }
   }
   waitState=1;
   synchronized(this){
     try{
       // A wakeWaiter that ran before this monitor was held has already cleared waitState.
       if(waitState!=0&&millis>=0){
         wait(millis);
      }else if(waitState!=0){
         wait();
      }
     }catch(InterruptedException interruptedException){
      }
   }
   if(waitState!=0){
    result=0;
   }else{
    result=1;
   }
   waitState=0;
   return result;
  }

 /**
  * Clearing waitState inside the monitor makes waitFor return 1; with no waiter flagged this does
  * nothing.
  */
 void wakeWaiter(){
   if(waitState!=0){
     synchronized(this){
       notify();
       waitState=0;
     }
   }
  }

 /**
  * Refreshes one existing item from a record laid out like those in readItems, without the
  * trailing label string; the stored labels are reused and the name re-chosen by the new
  * sourceIndex. An out-of-range index or empty slot is ignored.
  */
 public void readItemData(String field,int index){
   if(index<0||index>=itemCount||items[index]==null) return;
   ImageSprite item=items[index];
   tokenEnd=tokenStart=0;
   // only the array sizes and the frame type are taken from the header fields
   readInt(field);
   readInt(field);
   readInt(field);
   readInt(field);
   int offsetArraySize=readInt(field);
   int frame=readInt(field);
   int binaryDataSize=readInt(field);
   readInt(field);
   readInt(field);
   for(int dimIndex=0;dimIndex<3;dimIndex++)
    item.dims[dimIndex]=readInt(field);
   item.sourceIndex=readInt(field);
   item.red=readInt(field);
   item.green=readInt(field);
   item.blue=readInt(field);
   // Values past the item's arrays are still read, to keep the cursor aligned, but dropped.
   for(int offsetIndex=0;offsetIndex<offsetArraySize;offsetIndex++){
     int value=readInt(field);
     if(offsetIndex<item.offsets.length) item.offsets[offsetIndex]=value;
    }
   for(int binaryIndex=0;binaryIndex<binaryDataSize;binaryIndex++){
     int value=readInt(field);
     if(binaryIndex<item.offsetValues.length) item.offsetValues[binaryIndex]=value;
    }
   if(item.labels!=null&&item.sourceIndex>=0&&item.sourceIndex<item.labels.length)
     item.name=item.labels[item.sourceIndex];
   // Frame 4 resolves its image name; a local hit sets imageIndex, otherwise a load task is queued
   // and the helper resumed.
   if(frame==4&&item.name!=null){
     String resolved=resolveBlinkText(item);
     int found=devwin.appletHelper.findImage(resolved,host.dialogName);
     if(found!=-1){
       item.imageIndex=found;
      }else{
      devwin.appletHelper.taskQueue.add(new ImageLoadTask(resolved,pageId,host,this,item,0,2,host.dialogName,null,null,null,null));
      devwin.appletHelper.resume();
      }
    }
  }

 /**
  * Splits on commas into at most maxParts entries, leaving the rest null. "a,b,c" gives three
  * parts and tileTypeCount 3; "a," gives "a" and "" with count 2.
  */
 public String[] splitCsv(String source,int maxParts,ImageSprite item){
   int start=0;
   String parts[]=new String[maxParts];
   int index;
   for(index=0;index<maxParts;index++){
     int end=source.indexOf(',',start);
     if(end==-1) end=source.length();
     parts[index]=source.substring(start,end);
     start=end+1;
     if(start>source.length()) break;
    }
   // The loop ends at maxParts without breaking when every piece is used.
   item.tileTypeCount=Math.min(index+1,maxParts);
   return parts;
  }

 /**
  * Resizes items to size, keeping existing entries by index, then reads style and one record per
  * item: id, x, y, width, offset count, frame, binary count, action, mode, three dims,
  * sourceIndex, red, green, blue, offsets, binary values and a comma-separated label string.
  */
 public void readItems(String field,int size){
   int previousId=-1;
   ImageSprite newItems[]=new ImageSprite[size];
   for(int index=0;index<size;index++){
     if(index<itemCount){
      newItems[index]=items[index];
     }else{
      newItems[index]=null;
     }
    }
   itemCount=size;
   items=newItems;
   tokenEnd=tokenStart=0;
   style=readInt(field);
   for(int itemIndex=0;itemIndex<itemCount;itemIndex++){
     int id=readInt(field);
     // Skipped ids clear the slots between; an id at or past size stops parsing. An id lower than
     // the slot is ignored and the record fills the current slot.
     if(id>itemIndex){
       if(id>=itemCount) break;
       for(int index=itemIndex;index<id;index++)
        items[index]=null;
       itemIndex=id;
     }
     int x=readInt(field);
     int y=readInt(field);
     int width=readInt(field);
     int offsetArraySize=readInt(field);
     int frame=readInt(field);
     int binaryDataSize=readInt(field);
     int action=readInt(field);
     int mode=readInt(field);
     ImageSprite item=new ImageSprite(this,x,y,width,offsetArraySize,frame,binaryDataSize,action,mode);
     // The new sprite inherits runtime state from the old one, so a refresh keeps label, loaded
     // image, selection, blink phase and alternate icon.
     if(items[itemIndex]!=null){
       item.label=items[itemIndex].label;
       if(items[itemIndex].visible){
        item.imageIndex=items[itemIndex].imageIndex;
        item.visible=true;
       }
       item.caption=items[itemIndex].caption;
       item.selected=items[itemIndex].selected;
       item.blinking=items[itemIndex].blinking;
       item.blinkOn=items[itemIndex].blinkOn;
       item.altName=items[itemIndex].altName;
       item.altIcon=items[itemIndex].altIcon;
      }
     items[itemIndex]=item;
     for(int dimIndex=0;dimIndex<3;dimIndex++)
      item.dims[dimIndex]=readInt(field);
     item.sourceIndex=readInt(field);
     item.red=readInt(field);
     item.green=readInt(field);
     item.blue=readInt(field);
     for(int offsetIndex=0;offsetIndex<offsetArraySize;offsetIndex++){
      int value=readInt(field);
      if(offsetIndex<item.offsets.length) item.offsets[offsetIndex]=value;
     }
     for(int binaryIndex=0;binaryIndex<binaryDataSize;binaryIndex++){
      int value=readInt(field);
      if(binaryIndex<item.offsetValues.length) item.offsetValues[binaryIndex]=value;
     }
     // Cleared first, so a "nohelp" label string leaves the item with no name or labels.
     item.name=null;
     item.labels=null;
     item.tileTypeCount=0;
     String raw=readString(field);
     if(!raw.equals("nohelp")){
       item.labels=splitCsv(raw,255,item);
       if(item.sourceIndex>=0&&item.sourceIndex<item.labels.length)
        item.name=item.labels[item.sourceIndex];
       if(frame==4&&item.name!=null){
         String resolved=resolveBlinkText(item);
         int found=devwin.appletHelper.findImage(resolved,host.dialogName);
         if(found!=-1){
           item.imageIndex=found;
          }else{
          devwin.appletHelper.taskQueue.add(new ImageLoadTask(resolved,pageId,host,this,item,0,2,host.dialogName,null,null,null,null));
          devwin.appletHelper.resume();
          }
        }else if(frame==10&&previousId==-1){
         previousId=itemIndex;
         for(int labelIndex=0;labelIndex<3&&item.labels[labelIndex]!=null;labelIndex++){
           item.imageIds[labelIndex]=-1;
           int found=devwin.appletHelper.findImage(item.labels[labelIndex],host.dialogName);
           if(found!=-1){
            item.imageIds[labelIndex]=found;
           }else{
            devwin.appletHelper.taskQueue.add(new ImageLoadTask(item.labels[labelIndex],pageId,host,this,item,labelIndex,3,host.dialogName,null,null,null,null));
            devwin.appletHelper.resume();
           }
         }
        }
      }
    }
  }
 
 /**
  * Returns the first item whose scaled cell contains the point, or -1. Cell sizes are filled in
  * lazily: from the image, with images no wider than 2*fontScale given a 20x20 box, or for frame 9
  * from the first two binary values. A cell still -1 wide never matches.
  */
 public int hitTest(int x,int y){
   for(int index=0;index<itemCount;index++){
     ImageSprite item=items[index];
     if(item==null) continue;
     if(item.cellWidth==-1&&item.imageIndex!=-1){
      item.cellWidth=devwin.images[item.imageIndex].getWidth(component);
      item.cellHeight=devwin.images[item.imageIndex].getHeight(component);
      if(item.cellWidth<=2.0*devwin.fontScale){
       item.cellWidth=20;
       item.cellHeight=20;
      }
     }
     if(item.width>=2&&item.frame==9&&item.cellWidth==-1){
      item.cellWidth=item.offsetValues[0];
      item.cellHeight=item.offsetValues[1];
     }
     if((new Rectangle((int)(item.x*devwin.fontScale),(int)(item.y*devwin.fontScale),
      (int)(item.cellWidth*devwin.fontScale),(int)(item.cellHeight*devwin.fontScale))).contains(x,y)){
      return index;
     }
   }
   return -1;
  }
}
