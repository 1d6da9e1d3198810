/*
 * Runs a poker game with two hole cards per seat and five shared board cards on a fixed 176×204
 * full-screen canvas, both offline against seven computer seats and at server tables, and draws
 * every menu and screen into one shared back buffer. The static screenId picks what paint draws
 * and where keyReleased sends each key; loadScreen changes screens on a worker thread, first
 * sending any server query through sendRequest and then calling changeScreen, which loads images
 * on first use and sets screenId. A timer task every 83 ms grows the screen transition, moves the
 * deal animation, counts down the online action timer, lets offline computer seats act, and closes
 * betting rounds and hands. sendRequest blocks until the server answers or gives up, then writes
 * seats, chips, cards, lists and errors into the fields that the drawing code reads. Hands are
 * scored by evaluateHand, ordered by rankAllHands and paid out through distributePot, whose all-in
 * limits come from computeSidePots.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Nearly all game state sits in fields, many of them static, because the timer task, the
 * loadScreen threads and the online key threads all read and write it with no locks; the order in
 * which they run decides what a screen shows.
 */
public final class PokerCanvas extends Canvas
{
  public MainMidlet midlet;
  public GameData gameData;
  /**
   * One client serves every screen; it is static so the timer task and the worker threads reach it
   * as PokerCanvas.network.
   */
  public static NetworkClient network;
  public Timer timer;
  // The thread that handles the last key on the online table.
  public Thread keyThread;
  // Set when a key is pressed on the canvas, cleared when the canvas is hidden.
  public boolean keyDown;
  /**
   * Graphics of backBuffer: every draw method paints here, and paint copies the finished image to
   * the screen, so the display only receives whole frames.
   */
  public static Graphics screenGraphics;
  /**
   * Set offline when the player starts a hand with key '1' and cleared by endHandByFold and
   * endHandShowdown; the tick deals the next offline street only while it is set.
   */
  public boolean canAct=false;
  /**
   * requestRunning is true while sendRequest waits on a code other than 200 that is at most 1999
   * (login, profile, lists, chat) and it blocks the action keys. canBet is cleared by resetHand
   * when the stack is below minBet and gates the online action keys.
   */
  public static boolean requestRunning,canBet;
  /**
   * Game id from the application property gid; it is sent in the profile save and is part of
   * requestPrefix.
   */
  public static String gameId;
  /**
   * errorShown makes paint draw the error panel over any screen until the next handled key.
   * errorFatal marks that sendRequest got no usable answer. handStarted must be set before the
   * tick builds the player's action menu. actionPending is raised by resetHand and submitAction
   * and lowered once an online action has been sent.
   */
  public static boolean errorShown=false,errorFatal=false,handStarted=false,actionPending;
  /**
   * tableCount is the number of rows in the current table or buddy list and pageOffset the index
   * of its first row, moving in steps of 10. stakeLevel is gameStage + 1 when a table page is
   * requested. frameTick counts timer ticks and drives blinking and the countdown.
   */
  public int tableCount=0,pageOffset=0, betCount=0,stakeLevel=0,avatarIndex=0, selectedTable=0, frameTick;
  /**
   * Per-row data of the current list: table id and seated count from a 1007 reply, and each
   * buddy's online value from a 1005 reply.
   */
  public int[] tableIds,tableSeated,tableOnline;
  /**
   * tableCodes are what a 1006 request sends to remove a buddy; tableNameList holds the names
   * shown on screen 82.
   */
  public String[] tableCodes,tableNameList;
  /**
   * Set when a table page holds fewer than 10 rows, which hides the Next arrow on screen 81.
   */
  public boolean noNextPage;
  /**
   * Names longer than 6 characters from the server are replaced by "player", and the name form
   * also takes at most 6.
   */
  public String playerName="PLAYER";
  /**
   * Avatar chosen on screen 86, sent with the next profile save (1003).
   */
  public int savedAvatar=0;
  public String aboutMe="";
  public String statusMessage="";
  /**
   * Daily, weekly and monthly places from a 1008 reply; a value over 100 is drawn as "Not in 100
   * Rank".
   */
  public int[] rankings=new int[3];
  /**
   * errorMessage is set by sendRequest and copied into errorText by paint, so an emptied message
   * leaves the last text on the panel. sessionKey comes from a join (2001) reply and is replaced
   * by each hand-end (2005) event; every table query carries it.
   */
  public String errorMessage="",sessionKey="",errorText;
  /**
   * Avatar index per seat at the online table; -99 marks an empty seat, both on the seat picker
   * and for the confirm key there.
   */
  public int[] seatAvatars;
  /**
   * Ten chat slots; an empty sender marks a free slot, and messageLists holds the wrapped lines of
   * the same slot.
   */
  public String[] messageSenders={"","","","","","","","","",""};
  public Vector[] messageLists=new Vector[10];
  /**
   * selectedSeat is 0..7 on the seat picker (93), and seatPage, 0 or 4, is the first of the four
   * seats drawn.
   */
  public int seatPage,selectedSeat;
  /**
   * userMenuOpen is the online in-game menu; rebuyRequested is set once a sit-in (2002) is sent so
   * key '1' cannot send it twice; waitingServer stops the timer from polling while a request is
   * being waited on.
   */
  public boolean cardsHidden,userMenuOpen,rebuyRequested,waitingServer,allIn,timeoutShown,loggedIn=false;
  /**
   * currentTableId is -99 until a join reply names the table.
   */
  public int currentTableId=-99,joinedTableId=0,raiseCount=0;
  /**
   * Images are static and loaded on first use, so later visits to a screen reuse them; backBuffer
   * is 176×204, the same area every paint clips to.
   */
  public static Image backBuffer,mainLogo,darkLogo,playbackImage,smallTable,titleImage,cardHolder,smallCard,dealerChip,publisherLogo,winBanner;
  public static Image[] arrowImages,avatarImages;
  /**
   * Six 38×13 frames: frames 0..4 show the action codes 0..4 held in seatMarkers and frame 5 the
   * winner mark.
   */
  public static Image[] decisionIcons=new Image[6];
  /**
   * Four sets of 13 card faces; a card c is drawn from cardSprites[3 - c/13][c % 13]. Set 0 is
   * loaded in the constructor for the loading screen, sets 1..3 with the table art.
   */
  public static Image[][] cardSprites=new Image[4][13];
  /**
   * Counts deal steps from 16 down to 0, one per card of the two dealt to each of the eight seats;
   * 0 means dealing is done.
   */
  public short dealProgress;
  /**
   * Pixel layout: deckX/deckY is where the moving card starts, communityX/communityY the top-left
   * of the seat card rows, cardSpacing the gap between a seat's two face-up cards and sideOffset
   * the shift of the second face-down card.
   */
  public short deckX=86,deckY=15,communityX=50,communityY=28,cardSpacing=17,sideOffset=9;
  public static String[] instructionLines,aboutLines,menuItems;
  /**
   * Style 1..3 of each computer seat, drawn at random in setupHand and read by pickBotAction.
   */
  public short[] seatTypes=new short[8];
  public static Random random=new Random();
  /**
   * playerBusted shows the end-of-game text and sends the next key back to the menu. menuOpen is
   * the offline pause menu, under which the tick makes no moves. actionReady is false while the
   * deal animation runs. bettingPending is set when the player's menu is built and makes
   * submitAction clear the other seats' markers.
   */
  public static boolean playerBusted,menuOpen,actionReady,bettingPending;
  /**
   * handResult is 0 during a hand, 1 after everyone else folded, 2 after a showdown with one
   * winner and 3 after a split. inputMode is the buy-in entry state of screen 80 (0 choosing, 1
   * typing, 3 range note); betMode the bet entry state at the table (0 none, 1 raise, 3 bet, 2
   * range note). slideX/slideY offset the moving deal card.
   */
  public short handResult=0,betDigits,delayTicks,slideX,slideY,inputMode=0,betMode=0,actionMenuCount,animPhase,mySeat;
  /**
   * scrollOffset is a pixel offset, 0 or a negative multiple of 156. countdown is the online
   * action timer in seconds, -1 when off. gameStage is the menu level on menus, the selected limit
   * cell on screen 80, and the hand phase at the table (1 before a hand, 3 during it).
   */
  public static int scrollOffset,countdown,screenId,gameStage,tableRow=0,loadingFrame=0;
  /**
   * betAmount is the number being typed. panelHeight is the side of the square shown by the
   * opening transition, 204 when finished. userStatus 0 offers Add Buddy on another player's info
   * form.
   */
  public int betAmount,panelHeight,userStatus=0,menuBlink=0;
  /**
   * Up to three action codes from buildActionOptions, followed by -1 when fewer are offered.
   */
  public short[] actionOptions;
  /**
   * Highlighted row of whichever menu is showing; on screen 80 it also tells an offline buy-in (0)
   * from an online one (1).
   */
  public byte menuCursor;
  /**
   * awaitingDecision marks a finished hand waiting for a key; showdownPhase marks that the
   * showdown has not yet been paid out or dismissed.
   */
  public boolean awaitingDecision=false,showdownPhase=false;
  /**
   * Icon per seat: 0..4 is the last action code, drawn from decisionIcons, -1 draws nothing and -2
   * draws the winner icon.
   */
  public int[] seatMarkers=new int[8];
  public String[] actionLabels;
  /**
   * 21 distinct cards: deck[2s] and deck[2s+1] are seat s's hole cards and deck[16..20] the board.
   */
  public short[] deck=new short[21];
  /**
   * Two hole cards per seat; a card c has suit c / 13 and face c % 13, face 0 being the ace (see
   * cardRank).
   */
  public short[][] holeCards=new short[8][2];
  /**
   * lastAction[0] counts bets and raises this street, with the blinds counting as 2, and
   * lastAction[1] is the seat that made the last one.
   */
  public short[] communityCards=new short[5],lastAction =new short[2];
  /**
   * chips are stacks, totalBets what each seat put in over the hand, roundBets what it put in this
   * street, sidePots the most an all-in seat can win, and pendingPayouts the amounts waiting to be
   * added at showdown.
   */
  public int[] chips=new int[8],totalBets=new int[8],roundBets=new int[8],sidePots=new int[8],pendingPayouts;
  /**
   * seatAllIn marks a seat with nothing left behind its bet, seatInHand a seat still holding cards
   * and seatActed a seat that has acted this street.
   */
  public boolean[] seatAllIn=new boolean[8],seatInHand=new boolean[8],seatActed=new boolean[8];
  /**
   * pot is the sum of all bets this hand. lastActionCode is the last action that was not a fold,
   * -1 when no one has acted this street. currentBet is the roundBets amount every seat in the
   * hand must match.
   */
  public static int pot,lastActionCode,currentBet;
  /**
   * minBet is the big blind and the smaller raise step, bigRaise the larger step used on later
   * streets; gameVariant selects the limit kind (1..3 offline, 1..6 online, 4..6 being the timed
   * tables).
   */
  public short dealerSeat,activeSeat,bigRaise,minBet,gameVariant,winnerSeat;
  /**
   * Street of the hand: 1 before the flop, then 2, 3 and 4 as the flop, turn and river are dealt.
   */
  public static short streetIndex;
  public String handRankText;
  public String[] playerNames;
  /**
   * requestPrefix is the phone|game id|name|password|platform|client id| start of most queries,
   * rebuilt after a successful profile save. pendingPassword is the password the next profile save
   * sends as the new one.
   */
  public String requestPrefix,password="",pendingPassword="",phoneNumber="",platform="";
  /**
   * Ticks spent waiting on a finished online hand; after 120 of them (about 10 s) the tick resets
   * the hand.
   */
  public int idleTicks=0;
  /**
   * screenBusy is true while a loadScreen thread runs and turns every key into a cancel check.
   * assetsLoaded avoids reloading the table images. actionSent allows one action query per turn
   * and is cleared by the server's 2003 event or by a failed send.
   */
  public boolean screenBusy=false,assetsLoaded=false,actionSent=false;
  public static SoundPlayer introSound,winSound,loseSound;
  /**
   * Online bank roll, from the 1001 reply and the profile reply.
   */
  public int bankRoll;

  /**
   * Builds the canvas once per midlet: loads stored data and the first card set, reads server
   * settings, creates the shared back buffer and the 83 ms timer, and loads the three sounds.
   */
  public PokerCanvas(MainMidlet midlet)
  {
    super();
    this.midlet = midlet;
    try
    {
        // Stored player data; the phone number and name read a few lines below come from it.
        gameData = new GameData();
    } catch (Exception ex) {}

    // Only card set 0 is needed before the table opens: drawLoading draws its first five faces.
    cardSprites[0]=loadSprites("/Cards1",17,20,13,7,0);
    network = new NetworkClient();
    // Server address and game id come from application properties and are kept in statics shared
    // by all threads.
    NetworkClient.url = midlet.getAppProperty("url");
    gameId = midlet.getAppProperty("gid");
    // The device platform string is sent in profile saves and in requestPrefix.
    platform = System.getProperty("microedition.platform");
    phoneNumber = gameData.phoneNumber;
    playerName = gameData.playerName;
    // Starting at full size means the first paint shows no transition.
    panelHeight = 204;
    // The back buffer is static, so it is made only once even if another canvas is built.
    if (screenGraphics == null)
    {
      backBuffer = Image.createImage(176,204);
      screenGraphics = backBuffer.getGraphics();
    }
    if (timer == null)
    {
      // One timer per canvas; its task runs every 83 ms, so 12 ticks make about one second (12 ×
      // 83 = 996 ms), which is why the countdown steps on every 12th tick.
      timer = new Timer();
      timer.schedule(new TimerTask()
      {
        private final PokerCanvas owner = PokerCanvas.this;

        public final void run()
        {
          // At the online table or in its message box, each tick asks the server for news with
          // code 200 unless a request is already being waited on; sendRequest returns at once for
          // code 200 when nothing has arrived.
          if ((PokerCanvas.screenId == 91 || PokerCanvas.screenId == 92)  && !owner.waitingServer) {
            owner.sendRequest(200);
          }
          // A finished online hand left waiting more than 120 ticks (about 10 s) is cleared by
          // resetHand as if a key had been pressed.
          if((screenId == 91 || screenId == 92) && owner.awaitingDecision){
            if(owner.idleTicks++ > 120){
              owner.awaitingDecision=false;
              owner.showdownPhase=false;
              owner.resetHand();
            }
          }
          // With the offline pause menu open, or during screen 30 (set while loadScreen works), no
          // game step runs; only the offline table with its menu is repainted, so play stays
          // frozen under the menu.
          if(PokerCanvas.menuOpen || PokerCanvas.screenId == 30 ){
            if(PokerCanvas.screenId == 90) owner.repaint();
          }
          else
          {
            // The transition square grows 20 px per tick: from 0 it reaches 204 after 11 ticks,
            // where 200 + 20 is clamped to 204. Screen 20 is the exit splash, so the midlet ends
            // once it has been shown in full.
            if(owner.panelHeight < 204 ) {
              owner.panelHeight += 20;
              if(owner.panelHeight >= 204) {
                owner.panelHeight = 204;
                owner.repaint();
                if(PokerCanvas.screenId == 20 ){
                  owner.midlet.destroyApp(false);
                  owner.midlet.notifyDestroyed();
                }
              }
            }
            // frameTick wraps before it can overflow; the garbage collection on every 100th tick
            // runs about every 8 s.
            if(++owner.frameTick ==  9999) owner.frameTick = 49;
            if(  owner.frameTick % 100 == 0 ) System.gc();
            if(PokerCanvas.screenId == 90 || PokerCanvas.screenId == 91 || PokerCanvas.screenId == 92 ){
              // The online action timer loses one second every 12 ticks. At zero the player's turn
              // is given up by sending action 3 (fold) once, guarded by actionSent.
              if ( PokerCanvas.countdown != -1  &&   PokerCanvas.screenId == 91  &&  owner.frameTick  % 12 == 0){
                if ( --PokerCanvas.countdown == 0 ){
                  owner.actionMenuCount = 0;
                  PokerCanvas.actionPending = false;
                  if(PokerCanvas.screenId == 91 &&  !owner.actionSent ){
                    owner.actionSent=true;
                    PokerCanvas.network.sendQuery( "q=2003|" +  owner.requestPrefix + owner.sessionKey +  "|" + 3 + "|");
                    owner.sendRequest(2003);
                   }
                  // With no error showing, the timer is switched off and the menu closed; after an
                  // error the count is left at 0 and drops to -1 on its next step.
                  if (   !PokerCanvas.errorShown  ){
                   PokerCanvas.countdown = -1;
                   owner.actionMenuCount = 0;
                   owner.betMode = 0;
                  }
                }
                owner.repaint();
                owner.serviceRepaints();
              }
              // Deal animation, one step per card. Steps 16..13 give seats 3..0 their first card,
              // 12..9 seats 4..7, 8..5 seats 3..0 their second and 4..1 seats 7..4 theirs. The row
              // is 3 - (dealProgress - 1) % 4 and slot picks the column and which of the two card
              // places.
              if(owner.dealProgress != 0 && owner.animPhase == 1)
               {
                // After the remap, steps 16..13 give slot 0, 12..9 slot 3, 8..5 slot 1 and 4..1
                // slot 2; an odd slot adds sideOffset and slot 2 or 3 adds 58 for the right
                // column. Step 12: slot 3, target x = 50 + 9 + 58 = 117, row 3 - (11 % 4) = 0,
                // target y = 28 - 5 = 23.
                int slot=3-(owner.dealProgress -1)/4;
                if(slot==1)  slot=3; else if(slot==2) slot=1; else if(slot==3) slot=2;
                // A step for a seat with no chips or out of the hand is skipped and the moving
                // card goes back to the deck.
                if(
                  ((owner.chips[7]==0 || !owner.seatInHand[7])&&(owner.dealProgress ==1 || owner.dealProgress ==9))||
                  ((owner.chips[6]==0 || !owner.seatInHand[6])&&(owner.dealProgress ==2 || owner.dealProgress ==10))||
                  ((owner.chips[5]==0 || !owner.seatInHand[5])&&(owner.dealProgress ==3 || owner.dealProgress ==11))||
                  ((owner.chips[4]==0 || !owner.seatInHand[4])&&(owner.dealProgress ==4 || owner.dealProgress ==12))||
                  ((owner.chips[3]==0 || !owner.seatInHand[3])&&(owner.dealProgress ==16 || owner.dealProgress ==8))||
                  ((owner.chips[2]==0 || !owner.seatInHand[2])&&(owner.dealProgress ==15 || owner.dealProgress ==7))||
                  ((owner.chips[1]==0 || !owner.seatInHand[1])&&(owner.dealProgress ==14 || owner.dealProgress ==6))||
                  ((owner.chips[0]==0 || !owner.seatInHand[0])&&(owner.dealProgress ==13 || owner.dealProgress ==5))
                  ) {
                  owner.dealProgress --;
                  owner.slideX=0;
                  owner.slideY=0;
                }
                else {
                  if(
                    (!owner.seatInHand[0] && (owner.dealProgress ==13 || owner.dealProgress ==5))||
                    (!owner.seatInHand[1] && (owner.dealProgress ==14 || owner.dealProgress ==6))||
                    (!owner.seatInHand[2] && (owner.dealProgress ==15 || owner.dealProgress ==7))||
                    (!owner.seatInHand[3] && (owner.dealProgress ==16 || owner.dealProgress ==8))||
                    (!owner.seatInHand[4] && (owner.dealProgress ==12 || owner.dealProgress ==4))||
                    (!owner.seatInHand[5] && (owner.dealProgress ==11 || owner.dealProgress ==3))||
                    (!owner.seatInHand[6] && (owner.dealProgress ==10 || owner.dealProgress ==2))||
                    (!owner.seatInHand[7] && (owner.dealProgress ==9 || owner.dealProgress ==1))
                  ){
                    owner.dealProgress --;
                  }
                  else if (  owner.deckX+owner.slideX==owner.communityX+(slot%2==0?0:owner.sideOffset)+(slot<2?0:58)    &&    owner.deckY+owner.slideY>=owner.communityY+(3-(owner.dealProgress -1)%4)*35-5 ) {
                   owner.dealProgress --;
                   owner.slideX=0;
                   owner.slideY=0;
                  }
                  else if (  owner.deckY+owner.slideY<owner.communityY+(3-(owner.dealProgress -1)%4)*35-5  ){
                   owner.slideY+=40;
                   if(owner.deckY+owner.slideY>owner.communityY+(3-(owner.dealProgress -1)%4)*35-5 )owner.slideY=(short)(owner.communityY+(3-(owner.dealProgress -1)%4)*35-5-owner.deckY);
                  }
                  else if (  owner.deckX+owner.slideX!=owner.communityX+(slot%2==0?0:owner.sideOffset)+(slot<2?0:58)    ){
                   for ( int g=0; g < 35 && owner.deckX+owner.slideX != owner.communityX+(slot%2==0?0:owner.sideOffset)+(slot<2?0:58); g++ ){
                    if(owner.deckX+owner.slideX < owner.communityX+(slot%2==0?0:owner.sideOffset)+(slot<2?0:58)) owner.slideX++;
                    else owner.slideX--;
                   }
                  }
                }
              }
              // Once the cards are out, offline keys are taken again.
              if(owner.dealProgress == 0) actionReady = true;
              // delayTicks holds game steps back after each action (6 ticks, about half a second)
              // so each action stays visible; nothing below runs until it reaches 0.
              if(owner.delayTicks != 0) owner.delayTicks --;
              else if(gameStage >1 &&  owner.dealProgress == 0)
              {
                // While the betting round is open, offline computer seats act and the player's
                // menu is built; once it closes, the next street or the end of the hand follows.
                if(!owner.isBettingRoundOver())
                {
                  if(owner.activeSeat !=owner.mySeat      &&         streetIndex < 5 )
                  {
                    if(screenId==90){
                      // amountToCall is what the seat still needs to match currentBet; the
                      // returned code goes through submitAction just as a key choice would.
                      int choice=owner.pickBotAction(owner.activeSeat, owner.seatTypes[  owner.activeSeat ],owner.holeCards, owner.chips[ owner.activeSeat ],lastActionCode, owner.lastAction, currentBet- owner.roundBets[ owner.activeSeat ]);
                      owner.submitAction(choice);
                    }
                  }
                  else
                  {
                    // The player's menu is built only with at least minBet behind and a started
                    // hand; online it also needs the seat in the hand, no action already sent and
                    // actionPending, so it is not rebuilt after the action is sent.
                    if(owner.chips[owner.mySeat]>=owner.minBet && (screenId==90 ||  (owner.seatInHand[owner.mySeat] && !owner.actionSent)) && handStarted && (actionPending||screenId==90))
                    {
                      short index=0;
                      // Labels are numbered in option order, so label n is chosen with key n in
                      // handleGameKey.
                      owner.actionOptions=owner.buildActionOptions(lastActionCode,owner.lastAction, owner.activeSeat);
                      owner.actionLabels =new String[3];
                      while(owner.actionOptions[index]!=-1)
                      {
                        switch(owner.actionOptions[index])
                        {
                          case 0:
                            owner.actionLabels[index] =(index+1)+".CALL $"+(currentBet- owner.roundBets[ owner.activeSeat ]);
                            break;

                          case 1:
                            owner.actionLabels[index] =(index+1)+".RAISE";
                            break;

                          case 2:
                            owner.actionLabels[index]=(index+1)+".BET";
                            break;

                          case 3:
                            owner.actionLabels[index]=(index+1)+".FOLD";
                            break;

                          case 4:
                            owner.actionLabels[index]=(index+1)+".CHECK";
                            break;
                        }
                        index++;
                        // options holds three entries and has no -1 terminator when all three are
                        // used, so the loop must stop after index 2.
                        if(index>2){
                          break;
                        }
                      }
                      // actionMenuCount is the number of rows drawn and also tells handleGameKey
                      // which key maps to which action.
                      owner.actionMenuCount=index;
                      bettingPending=true;
                      if( screenId==91 ){
                        // The online timer starts only when it is off, so rebuilding the menu on
                        // each tick does not restart it: 20 s for variants 1..3 and 12 s for the
                        // timed variants.
                        if(countdown==-1){
                          if(owner.gameVariant==1 || owner.gameVariant==2 || owner.gameVariant==3) {
                            countdown=20;
                          }else{
                            countdown=12;
                          }
                        }
                      }
                    }
                    else if(actionPending  && owner.chips[ owner.activeSeat ]==0){
                      if(lastActionCode!=-1 && lastActionCode!=4 ){
                        owner.actionMenuCount=0;
                        if( screenId==91 ){
                          if(!owner.allIn && !owner.actionSent){
                            owner.actionSent=true;
                            countdown=-1;
                            PokerCanvas.network.sendQuery( "q=2003|" +  owner.requestPrefix + owner.sessionKey +  "|" + 0 + "|");
                            owner.sendRequest(2003);
                          }
                        }
                        // Offline the action is applied at once; online the local state waits for
                        // the server's 2003 event and only actionPending is lowered.
                        if(screenId==90  ||  (screenId==91  && !errorShown  ) ){
                          if(screenId==90) owner.submitAction(0);
                          else actionPending=false;
                          owner.actionMenuCount=0;
                        }
                      }else{
                        owner.actionMenuCount=0;
                        if( screenId==91 ){
                          if(!owner.allIn && !owner.actionSent ){
                            owner.actionSent=true;
                            PokerCanvas.network.sendQuery( "q=2003|" +  owner.requestPrefix + owner.sessionKey +  "|" + 4 + "|");
                            owner.sendRequest(2003);
                          }
                        }
                        if(screenId==90  ||  (screenId==91  && !errorShown  ) ){
                          countdown=-1;
                          if(screenId==90) owner.submitAction(4);
                          else actionPending=false;
                          owner.actionMenuCount=0;
                        }
                      }
                    }
                  }
                }
                else
                {
                  // The round is closed: with two or more seats left, the next street is dealt or
                  // the showdown begins; with one left, the hand is won by folds.
                  int active=0;
                  for(int ind=0; ind<8; ind++){
                    if(owner.seatInHand[ind]){
                      active++;
                    }
                  }
                  if(active> 1)
                  {
                    if(streetIndex < 4)
                    {
                      // True only offline with canAct set; online the streets arrive through 2006
                      // events.
                      if(screenId==90 && (owner.canAct || screenId==91) ){
                        owner.startDealing();
                      }
                    }
                    else
                    {
                      // The offline showdown is set up once per hand, while handResult is 0 and no
                      // decision is pending.
                      if(owner.handResult ==0 && !owner.awaitingDecision && !owner.showdownPhase && screenId==90) {
                        // Payouts are computed once and kept in pendingPayouts.
                        // payPot(2) adds them to the stacks later, when the player
                        // confirms the showdown.
                        owner.pendingPayouts=owner.distributePot(owner.seatAllIn);
                        // Each seat with a payout gets the -2 marker, drawn with the winner icon;
                        // all other markers are cleared.
                        for(int f=0;f<8;f++)
                        {
                          for (int q = 0; q < 8; q++ )
                          {
                            owner.seatMarkers[q] = -1;
                            if (owner.pendingPayouts[q] != 0)
                            {
                              owner.seatMarkers[q] = -2;
                            }
                          }
                        }
                        // These two flags make drawTable reveal every hand still in, and make the
                        // next key in handleGameKey pay out through endHandShowdown.
                        owner.awaitingDecision = true;
                        owner.showdownPhase = true;
                      }
                    }
                  }
                  else
                  {
                    // Offline the last seat standing wins at once; online the server's 2005 event
                    // ends the hand instead.
                    if(owner.handResult ==0 &&  screenId==90) {
                      owner.awaitingDecision =true;
                      owner.endHandByFold();
                    }
                  }
                }
              }
              owner.repaint();
            }
            else{
              // The title screen is repainted every 5th tick for its blinking prompt and the
              // loading screens every 6th tick for their card animation. Screens whose paint
              // builds a form are not repainted by the tick, since each paint would build and show
              // a new form; screen 86 is repainted only by its keys.
              if(PokerCanvas.screenId ==11 ) {
                if (  owner.frameTick % 5 ==0 ) owner.repaint();
              }
              else if(PokerCanvas.screenId ==31 || PokerCanvas.screenId ==32 ){
                if (owner.midlet.worker != null) owner.midlet.worker.repaint();
                if (  owner.frameTick % 6 ==0 ) owner.repaint();
              }
              else if(PokerCanvas.screenId !=60  &&  PokerCanvas.screenId !=94 && PokerCanvas.screenId !=95 &&  PokerCanvas.screenId !=84 &&  PokerCanvas.screenId !=85  &&  PokerCanvas.screenId !=89 && PokerCanvas.screenId !=86) owner.repaint();
            }
          }

        }
      }
      , 0L, 83L);
    }
    // Sounds are created once per canvas at half volume; toggleSound turns all three on or off
    // together.
    introSound=new SoundPlayer("/Introduction.mid","audio/midi");
    introSound.setVolume(50);
    winSound = new SoundPlayer("/Win.mid","audio/midi");
    winSound.setVolume(50);
    loseSound = new SoundPlayer("/Lose.wav","audio/x-wav");
    loseSound.setVolume(50);
    // Full-screen mode gives the 176×204 area that all the layout numbers assume.
    setFullScreenMode(true);
  }

  /**
   * Draws the current screen into backBuffer, lays the error panel over it when needed and copies
   * the buffer out, clipped to the growing square while a transition runs.
   */
  public final void paint(Graphics g)
  {
    // Draw methods change the clip on the shared graphics, so each frame starts again with the
    // full area.
    screenGraphics.setClip(0, 0, 176, 204);
    // Screens 60, 94, 87, 89, 85, 84, 92 and 95 build and show a form or text box instead of
    // drawing, and the back buffer keeps its previous picture.
    switch(screenId)
    {
      case 11:
      case 12:
        drawMenuScreen();
        break;

      case 31:
      case 32:
        drawLoading();
        break;

      case 20:
        drawSplash();
        break;

      case 41:
      case 42:
        drawAboutScreen();
        break;

      case 50:
      case 51:
        drawHighScores();
        break;

      case 60:
      case 94:
        showUserInfoForm();
        break;

      case 93:
        drawUserPicker();
        break;

      case 87:
       showSearchTableForm();
       break;

      case 89:
         showChangePasswordForm();
         break;

      case 86:
        drawAvatarPicker();
        break;

      case 85:
        showAboutMeForm();
        break;

      case 84:
       showChangeNameForm();
       break;

      case 92:
       showMessageBox();
       break;

      case 81:
      case 82:
       drawTableList(5,40,165,12);
       break;

      case 90:
      case 91:
        drawTable();
        break;

      case 80:
        drawLimitPicker();
        break;

      case 95:
       showLoginForm();
       break;
    }
    // The error panel covers whatever the screen drew. Its text is split at spaces, one word per
    // 14 px line: "No response from server." becomes four lines at y 40, 54, 68 and 82.
    if(errorShown)
    {
        drawButton(screenGraphics,5,5,166,194,1);
        if(errorMessage!="")  errorText=errorMessage;
        String temp="";
        int lin=0;
        TextRenderer.drawString(screenGraphics,"ERROR",88,20,3,1);
        // Each space ends a line, so two spaces in a row give an empty line.
        for(int i=0;i<errorText.length();i++)
        {
            if(errorText.charAt(i)!=' ') temp=temp+errorText.charAt(i);
            else
            {
                TextRenderer.drawString(screenGraphics,temp,88,40+lin*14,2,1);
                temp="";
                lin++;
            }
        }
        // The part after the last space is drawn here, since the loop draws only when it meets a
        // space.
        TextRenderer.drawString(screenGraphics,temp,88,40+lin*14,2,1);
    }
    // During the transition only a centred square panelHeight pixels wide is copied: at 100 the
    // clip covers x 38..137 and y 52..151.
    if ( panelHeight != 204 )
    {
        drawTransition(g);
      return;
    }
    // Anchor 0 is taken as top-left, so the buffer covers the whole screen.
    g.drawImage(backBuffer, 0, 0, 0);
  }

  /**
   * Coming back to the canvas repaints it, except on the online table and message box, which the
   * timer repaints anyway.
   */
  public final void showNotify()
  {
    if (PokerCanvas.screenId != 91 && PokerCanvas.screenId != 92)
    {
      repaint();
    }
  }

  public final void hideNotify()
  {
    // A key pressed while the canvas is hidden, such as a form's soft key, is not the canvas's.
    keyDown = false;
    if (PokerCanvas.screenId != 91 && PokerCanvas.screenId != 92)
    {
      repaint();
    }
  }

  /**
   * The square is centred on (88, 102), the middle of the 176×204 screen, and grows with
   * panelHeight.
   */
  private void drawTransition(Graphics gc)
  {
      gc.setClip(88 - panelHeight / 2 , 102 - panelHeight / 2,panelHeight,panelHeight);
      gc.drawImage(backBuffer, 0, 0, 0);
  }

  /**
   * All input is handled on release, so keyPressed only notes that the key went to the canvas.
   */
  public final void keyPressed(int keyCode)
  {
    keyDown = true;
  }

  /**
   * Keys act on release. The current screen chooses the handler, and the online table runs its
   * handler on a thread of its own.
   */
  public final void keyReleased(int key)
  {
    // The release of a key pressed on a form, when the form's command has shown the canvas, is
    // not taken.
    if (!keyDown) return;
    // While a loadScreen thread is working, keys are ignored except ±22, which cancels the network
    // request.
    if( !screenBusy)
    {
      // Any handled key dismisses the error panel.
      errorShown=false;
      // Keys during the transition are dropped, so a screen cannot be left before it has fully
      // opened.
      if(panelHeight<204) return;
      switch(screenId)
      {
          case 11:
          case 12:
              handleMenuKey(key);
              break;

          case 41:
          case 42:
              handleScrollKey(key);
              break;

          case 50:
              // On screen 50, ±22 returns to the menu and ±23 or ±21 refill the offline credit to
              // 2000, the action its "Reset Credit" label names.
              if ( (( key == 22 ) || ( key == -22 )))
              {
                loadScreen(12);
              }
              else if  (( key == 23 ) || ( key == -23 )  || ( key == 21 ) || ( key == -21 ))
              {
                gameData.data[1]=2000;
                repaint();
              }
              break;

          case 51:
              // Screen 51 shows the online ranks, so going back selects the online menu (gameStage
              // 2).
              if ( (( key == 22 ) || ( key == -22 )))
              {
                loadScreen(12);
                gameStage=2;
              }
              break;

          case 80:
              handleSetupKey(key);
              break;

          case 81:
          case 82:
              handleTableListKey(key);
              break;

          case 86:
          case 93:
              handleSelectKey(key);
              break;

          case 90:
              handleGameKey(key);
              break;

          case 91:
              // Online keys can wait on the server for a sit-in or an action, so each is handled
              // on a thread of its own, after the key before it, while the table is still shown.
              final Thread previous = keyThread;
              // Each key thread joins the one before it, so keys are handled in the order pressed
              // even though sendRequest can block each one for seconds.
              keyThread = new Thread()
              {
                public final void run()
                {
                  try {
                    if (previous != null) previous.join();
                  } catch (InterruptedException e) {}
                  // screenId is read again because the screen may have changed while the thread
                  // waited.
                  if (screenId == 91) handleGameKey(key);
                }
              };
              keyThread.start();
              break;

      }
    }
    else
    {
       // Only ±22 acts while busy; network.cancel stops the wait in the client.
       if ( (( key == 22 ) || ( key == -22 )))
       {
        network.cancel();
       }
    }
  }

  /**
   * Applies an action for activeSeat, whether chosen by a key, a computer seat or a server event,
   * and pauses the game for 6 ticks.
   */
  public final void submitAction(int actionCode)
  {
    actionPending = true;
    // The first action after the player's menu was built clears every other seat's marker.
    if (bettingPending)
    {
      int i=0;
        while(i<8)
        {
          if(i!=activeSeat) seatMarkers[i]=-1;
          i++;
        }
      bettingPending=false;
    }
    applyAction(actionCode);
    delayTicks = 6;
  }

  /**
   * Seats a new offline game (mode 2) with the typed buy-in, or restores a saved one (any other
   * mode) from gameData.data; both take the player's stack out of the credit in data[1].
   */
  private void setupHand(int gameMode)
  {
      if(gameMode ==2)
      {
          // gameStage is the limit cell picked on screen 80, 0..2 offline, so the variant is 1..3.
          gameVariant = (byte)(gameStage+1);
          gameData.data[1] -= betAmount;
          chips[0] = betAmount;
          // Blinds per variant, as minBet and bigRaise: 1 plays 2/4, 2 plays 6/12 and 3 plays
          // 50/100.
          if(gameVariant == 1){
            bigRaise = 4;
            minBet = 2;
          }else if(gameVariant == 2){
            bigRaise = 12;
            minBet = 6;
          }else if(gameVariant == 3){
            bigRaise = 100;
            minBet = 50;
          }
          for(int i = 1; i< 8; i++)
          {
            seatInHand[i] = true;
            // Each computer seat gets a random style of 1, 2 or 3, and a stack of 250, 2000 or
            // 100000 by variant.
            seatTypes[i] = (short) (Math.abs(random.nextInt()%3)+1);
            if(gameVariant == 1) chips[i] = 250;
            else if(gameVariant == 2) chips[i] = 2000;
            else chips[i] = 100000;
          }
          // The dealer is random; dealNewHand moves it one seat on before the first hand.
          dealerSeat = (short) Math.abs(random.nextInt()%8);
      }
      else{
          // Saved layout as read here: data[12] the variant, data[11] the player's stack,
          // data[3..9] the computer stacks and data[10] the dealer.
          gameVariant = (short) gameData.data[12];
          gameData.data[1] -= gameData.data[11];
          chips[0] = gameData.data[11];
          if(gameVariant == 1){
            bigRaise = 4;
            minBet = 2;
          }else if(gameVariant == 2){
            bigRaise = 12;
            minBet = 6;
          }else if(gameVariant == 3){
            bigRaise = 100;
            minBet = 50;
          }
         for(int i = 1; i< 8; i++)
          {
            seatInHand[i] = true;
            seatTypes[i] = (short) (Math.abs(random.nextInt()%3)+1);
            // Saved seats are all marked in hand; dealNewHand later drops those at or below
            // minBet.
            chips[i] = gameData.data[i+2];
          }
          dealerSeat = (short) gameData.data[10];
      }
  }

  /**
   * Maps a key code '1'..'9' to its digit; '0' and any other code give 0, so callers check the key
   * before using it.
   */
  private static int digitValue(int key)
  {
      return key == '1' ? 1 : ( key == '2' ? 2 : ( key == '3' ? 3 : ( key == '4' ? 4 :
             ( key == '5' ? 5 : ( key == '6' ? 6 : ( key == '7' ? 7 : ( key == '8' ? 8 :
               ( key == '9' ? 9 : 0 )))))))) ;
  }


  /**
   * Ends a hand won by folds: payPot(1) picks the one seat left and pays it, then the win or lose
   * sound plays.
   */
  public final void endHandByFold()
  {
    canAct=false;
    payPot(1);
    handResult = 1;
    // It counts as a win when the winner's name entry is the player's own.
    if(playerNames[mySeat]==playerNames[winnerSeat] )
    {
      playTrack(1);
      return;
    }
    playTrack(2);
  }

  /**
   * Pays a showdown and sets the result banner: a split when all payouts are equal, otherwise the
   * winner's hand text.
   */
  private void endHandShowdown()
  {
    canAct=false;
    // payPot(2) pays out, and it returns true when every non-zero payout is equal,
    // which counts as a split pot.
    if(payPot(2))
    {
      handResult = 3;
    }
    else
    {
      handResult =2;
      // The seat at place 1 supplies the hand text; the banner names winnerSeat, which payPot set.
      short[][] allRanks = rankAllHands(holeCards);
        for(int i=0; i<8; i++){
          if(allRanks[i][0]==1){
            handRankText=describeHand(holeCards[i], communityCards);
          }
        }
    }
    // A split plays the win sound too.
    if(playerNames[mySeat]==playerNames[winnerSeat] || handResult==3)
    {
      playTrack(1);
      return;
    }
    playTrack(2);
  }

  /**
   * Moves to the next street after a 6-tick pause; offline the board cards were already fixed by
   * dealNewHand.
   */
  public final void startDealing()
  {
    delayTicks = 6;
    advanceStreet();
  }

  /**
   * Prepares the online table for the next hand: clears bets, markers and the timer, and offers
   * "1.Sit In" when the stack covers minBet.
   */
  public final void resetHand()
  {
    actionPending=true;
    countdown = -1;
    playerBusted = false;
    rebuyRequested=false;
    delayTicks = 0;
    handResult = 0;
    actionMenuCount = 0;
    betMode = 0;
    betDigits = 0;
    frameTick = 0;
    gameStage = 0;
    betAmount = 0;
    streetIndex = 1;
    actionMenuCount = 1;
    gameStage = 1;
    menuOpen = false;
    showdownPhase = false;
    awaitingDecision = false;
    bettingPending = false;
    actionReady = true;
    lastAction[0] = 0;
    pot = 0;
    currentBet = 0;
    streetIndex = 1;
    lastAction[1] = -1;
    lastActionCode = -1;
    for(int k = 0; k<8; k++)
    {
      seatActed[k] =false;
      seatAllIn[k] = false;
      sidePots[k] = 0;
      roundBets[k] = 0;
      seatMarkers[k] = -1;
    }
    streetIndex = 1;
    canBet = true;
    actionLabels =new String[]{"1.Sit In"};
    // Without at least minBet the menu is hidden and canBet blocks the action keys.
    if(chips[mySeat] < minBet)
    {
      actionMenuCount = 0;
      canBet = false;
    }
  }

  /**
   * Starts the next offline hand: when every computer seat is empty the game is over; otherwise
   * the state is cleared, cards are dealt and "1.Start Game" waits for key '1'.
   */
  private void startGame() {
    // With playerBusted set and chips above minBet, drawTable shows the win text.
    if ( chips[1] == 0 && chips[2] == 0 && chips[3] == 0 && chips[4] == 0 && chips[5] == 0 && chips[6] == 0 && chips[7] == 0 ) {
        playerBusted=true;
    }
    statusMessage = "";
    delayTicks = 0;
    handResult = 0;
    actionMenuCount = 0;
    betMode = 0;
    betDigits = 0;
    frameTick = 0;
    gameStage = 0;
    betAmount = 0;
    streetIndex = 1;
    actionMenuCount = 1;
    gameStage = 1;
    menuOpen = false;
    showdownPhase = false;
    awaitingDecision = false;
    bettingPending = false;
    actionReady = true;
    // handStarted lets the tick build the player's action menu once the hand begins.
    handStarted=true;
    dealNewHand();
    actionLabels =new String[]{"1.Start Game"};
  }

  /**
   * Reads the resource a.d into instructionLines, one entry per line ending in byte 10; each byte
   * becomes one char.
   */
  private void loadInstructions()
  {
    // The array has room for 164 lines, and drawAboutScreen scrolls over its full length.
    instructionLines= new String[164];
    InputStream inputstream = getClass().getResourceAsStream("a.d");
    StringBuffer buffer= new StringBuffer();
    int i= 0;
    try
    {
      if (inputstream != null)
      {
          int nextByte = 0;
          while ((nextByte= inputstream.read()) != -1)
          {
              // A line is stored only when its newline is read, so any text after the last newline
              // is left out.
              if (nextByte == 10)
              {
                  instructionLines[i++] = buffer.toString();
                  buffer= new StringBuffer();
              }
              else
              {
                  buffer.append((char)nextByte);
              }
          }
         inputstream.close();
      }
    }
    catch(IOException e)
    {
    }
  }

  /**
   * Only screen 42 gets text; drawAboutScreen draws the line after each empty entry as a heading.
   */
  private static void loadAboutText(int id){
    if(id == 42 ){
     aboutLines = new String[]{"","","","Developed by:","Sample Studio","www.studio.example"};
    }
  }

  /**
   * Switches to screenNo on a new thread; codes above 100 are server queries that run first and
   * then choose the screen to show.
   */
  public final void loadScreen(final int screenNo){
    errorShown = false;
    screenBusy = true;
    menuOpen=true;
    // Screen 30 pauses the tick and matches no key handler until the new id is set; the table and
    // title get the loading screen 31, queries get "Connecting" (32), and other screens start the
    // transition from size 0.
    screenId = 30;
    menuOpen=false;
    if(screenNo==90 || screenNo==11 || screenNo==91){
      screenId = 31;
    }
    else if(screenNo>100)  screenId = 32;
    else if(screenNo!=11) panelHeight  = 0;
    // The thread keeps the requested code and replaces it with the screen to show once its query
    // ends.
    Thread thread= new Thread(){
      public int code = screenNo;
      private final PokerCanvas owner = PokerCanvas.this;
      public final void run()
      {
        try {
            // Queries run with the canvas showing, since a form may be current when they start.
            if(code>100) owner.midlet.display.setCurrent(owner.midlet.screen);
            // Login sends 101, then 1001 for the bank roll. Only when both succeed is the phone
            // number saved, the password kept and the online menu (gameStage 2) chosen; the menu
            // screen opens either way.
            if(code==101){
              NetworkClient.resetQueue();
              PokerCanvas.network.sendQuery("q=101|" + owner.requestPrefix);
              owner.sendRequest(101);
              if(!PokerCanvas.errorShown){
                PokerCanvas.network.sendQuery("q=1001|" + owner.requestPrefix);
                owner.sendRequest(1001);
                if(!PokerCanvas.errorShown){
                  PokerCanvas.gameStage = 2;
                  owner.menuCursor = 0;
                  owner.gameData.saveLogin(owner.midlet.inputField.getString(), owner.playerName);
                  owner.phoneNumber=owner.midlet.inputField.getString();
                  owner.password=owner.midlet.passwordField.getString();
                }
              }
              code=12;
              owner.loggedIn=true;
            }
            else if(code==102){
              PokerCanvas.network.resetQueue();
              PokerCanvas.network.sendQuery("q=102|" + owner.requestPrefix);
              owner.sendRequest(102);
              code=12;
              owner.loggedIn=false;
              PokerCanvas.network.stopPolling();
            }
            else if(code==1002){
              PokerCanvas.network.sendQuery("q=1002|" + owner.requestPrefix);
              owner.sendRequest(1002);
              if(!PokerCanvas.errorShown){
                owner.pendingPassword=owner.password;
                owner.loadScreen(60);
              }
              else {
                owner.midlet.display.setCurrent(owner.midlet.screen);
                // A failed profile request returns to the online menu with the error shown.
                code=12;
              }
            }
            else if(code==1003){
              PokerCanvas.network.sendQuery("q=1003|" + owner.phoneNumber +"|"+ PokerCanvas.gameId+ "|" +  owner.playerName+ "|" +  owner.password +"|"+owner.platform+"|"+ owner.gameData.clientId+"|"+ owner.playerName+"|"+ owner.pendingPassword+"|"+ owner.savedAvatar+"|"+ PokerCanvas.escapeField(owner.aboutMe)+ "|");
              owner.sendRequest(1003);
              if(!PokerCanvas.errorShown){
               owner.gameData.saveLogin(owner.phoneNumber, owner.playerName);
               owner.requestPrefix="" + owner.phoneNumber+"|"+ PokerCanvas.gameId+"|"+ owner.playerName +"|"+ owner.pendingPassword +"|"+ owner.platform+"|"+ owner.gameData.clientId+"|";
              }
              code=12;
            }
            else if(code==1004){
              PokerCanvas.network.sendQuery("q=1004|" + owner.requestPrefix + owner.sessionKey+"|"+ owner.selectedSeat+ "|");
              owner.sendRequest(1004);
              code=93;
            }
            else if(code==1005){
              PokerCanvas.network.sendQuery("q=1005|" + owner.requestPrefix);
              owner.pageOffset = 0;
              PokerCanvas.tableRow = 0;
              owner.sendRequest(1005);
              if(!PokerCanvas.errorShown) code=82;
              else code=12;
            }
            else if(code==1006){
              PokerCanvas.network.sendQuery("q=1006|" + owner.requestPrefix+ owner.tableCodes[owner.selectedTable]+"|");
              owner.pageOffset = 0;
              owner.sendRequest(1006);
              code=82;
            }
            else if(code==1007){
              owner.gameVariant = (byte)(PokerCanvas.gameStage+1);
              PokerCanvas.tableRow = 0;
              owner.stakeLevel= PokerCanvas.gameStage+1;
              PokerCanvas.network.sendQuery("q=1007|" + owner.requestPrefix+owner.stakeLevel+"|"+ owner.pageOffset +"|");
              owner.sendRequest(1007);
              if(!PokerCanvas.errorShown) code=81;
              else code=80;
            }
            else if(code==1008){
              PokerCanvas.network.sendQuery("q=1008|" + owner.requestPrefix);
              owner.sendRequest(1008);
              if(!PokerCanvas.errorShown)  code=51;
              else code=12;
            }
            else if(code==1009){
              PokerCanvas.network.sendQuery("q=1009|" + owner.requestPrefix + owner.sessionKey+"|"+ owner.selectedSeat+ "|");
              owner.sendRequest(1009);
              owner.assetsLoaded = true;
              code = 94;
            }
            else if(code==2001){
              owner.joinedTableId = owner.tableIds[PokerCanvas.tableRow];
              PokerCanvas.network.sendQuery("q=2001|" + owner.requestPrefix + owner.joinedTableId+"|"+ owner.betAmount+"|");
              owner.sendRequest(2001);
              if(!PokerCanvas.errorShown){
                owner.assetsLoaded=false;
                code=91;
              }
              else code=81;
            }
            else if(code==205){
              PokerCanvas.network.sendQuery("q=205|" + owner.requestPrefix + owner.sessionKey + "|" + PokerCanvas.escapeField(owner.midlet.messageBox.getString())+ "|");
              owner.midlet.messageBox.setString("");
              owner.sendRequest(205);
              owner.midlet.composeMode=0;
              owner.assetsLoaded = true;
              code=91;
            }
            else
            {
               // Screens without a query wait 50 ms before the change.
               Thread.sleep(50L);
            }
          }
          catch(Exception exception) {}
          // Exceptions in a query are dropped; the screen still changes and screenBusy is cleared
          // so keys work again.
          owner.changeScreen(code);
          owner.screenBusy=false;
      }
    };
    thread.start();
  }

  /**
   * Loads what the target screen needs the first time it is used, sets screenId and repaints at
   * once.
   */
  public final void changeScreen(int nextScreen)
  {
    if(nextScreen != 90 && nextScreen != 91)
    {
        // Title screen: logos load once, the intro plays and the midlet's worker is released; the
        // tick checks that field for null before repainting it.
        if ( nextScreen == 11 )
        {
            try {
                if(mainLogo==null) mainLogo = Image.createImage("/Mainlogo.i");
                if(titleImage==null) titleImage = Image.createImage("/Title.i");
                if(publisherLogo==null) publisherLogo = Image.createImage("/Ozura.i");
            }catch(Exception e){}
            playTrack(0);
            midlet.display.setCurrent(midlet.screen);
            midlet.worker.image = null;
            midlet.worker = null;
        }
        else if(nextScreen==12)
        {
            playerBusted = false;
            // The intro plays again only when coming back to the top menu.
            if (menuItems!=null && gameStage==0) playTrack(0);
            // The item list is built once, so the Sound On/Off label set by toggleSound survives
            // later visits.
            if (menuItems==null)  menuItems = new String[] {"Start Game","Instruction","HighScore","Sound Off","About","Online","Exit"};
            try {
                if(darkLogo==null) darkLogo = Image.createImage("/Mainlogodark.i");
                if(titleImage==null) titleImage = Image.createImage("/Title.i");
                if(publisherLogo==null) publisherLogo = Image.createImage("/Ozura.i");
            }catch(Exception e){}
        }
        else if(nextScreen==42 || nextScreen==41 || nextScreen==50 || nextScreen==80 || nextScreen==51 || nextScreen==82 || nextScreen==60 || nextScreen==81 )
        {
            // loadAboutText changes nothing for ids other than 42.
            if(nextScreen != 50 && nextScreen != 51)  loadAboutText(nextScreen);
            if(nextScreen==80)
            {
              betDigits = 0;
              betAmount = 0;
            }
            scrollOffset = 0;
            try {
                if(darkLogo==null) darkLogo = Image.createImage("/Mainlogodark.i");
                if(nextScreen != 50 && nextScreen != 51)
                {
                    if ( nextScreen == 80 )
                    {
                        if (smallTable==null) smallTable = Image.createImage("/Smalltable.i");
                        // Entering the limit picker selects cell 0.
                        gameStage=0;
                    }
                    else
                    {
                        // Arrow and avatar frames are cut from packed sprite data once and kept in
                        // statics.
                        if (arrowImages==null)
                        {
                            byte[] header= SpriteLoader.load("/Lrud.p");
                            arrowImages = new Image[4];
                            byte[] data = SpriteLoader.load("/Lrud.d");
                            arrowImages[0] = SpriteLoader.createImage(9, 9, 6, data, header, 0, 0, 0, 0);
                            arrowImages[1] = SpriteLoader.createImage(9, 9, 6, data, header, 0, 2, 0, 0);
                            arrowImages[2] = SpriteLoader.createImage(9, 9, 6, data, header, 0, 3, 0, 0);
                            arrowImages[3] = SpriteLoader.createImage(9, 9, 6, data, header, 0, 1, 0, 0);
                        }
                        if (avatarImages==null)
                        {
                            byte[] header=SpriteLoader.load("/Avatar.p");
                            avatarImages = new Image[6];
                            byte[] data=SpriteLoader.load("/Avatar.d");
                            avatarImages[0] = SpriteLoader.createImage(50, 60, 77, data, header, 0, 0, 0, 0);
                            avatarImages[1] = SpriteLoader.createImage(50, 60, 77, data, header, 0, 0, 1, 0);
                            avatarImages[2] = SpriteLoader.createImage(50, 60, 77, data, header, 0, 0, 2, 0);
                            avatarImages[3] = SpriteLoader.createImage(50, 60, 77, data, header, 0, 0, 3, 0);
                            avatarImages[4] = SpriteLoader.createImage(50, 60, 77, data, header, 0, 0, 4, 0);
                            avatarImages[5] = SpriteLoader.createImage(50, 60, 77, data, header, 0, 0, 5, 0);
                        }
                    }
                }
                // Instructions are read once and kept.
                if( nextScreen == 41 ){
                    if(instructionLines==null) loadInstructions();
                }
            }catch(Exception e){}
            frameTick = 0;
        }
        else if(nextScreen == 20 )
        {
          try {
              if(darkLogo==null) darkLogo = Image.createImage("/Mainlogodark.i");
              if(titleImage==null) titleImage = Image.createImage("/Title.i");
          }catch(Exception e){}
        }
    }
    else
    {
      // Table art and the other three card sets load once per assetsLoaded cycle.
      if(!assetsLoaded){
            try {
                  if(playbackImage==null) playbackImage = Image.createImage("/Playback.i");
                  if(cardHolder==null) cardHolder = Image.createImage("/Cardholder.i");
                  if(smallCard==null) smallCard = Image.createImage("/Smallcard.i");
                  if(dealerChip==null) dealerChip = Image.createImage("/Dealerchip.i");
                  if(winBanner==null) winBanner = Image.createImage("/Win.i");
            }
            catch(Exception exception) {}
        for(int i=1; i<4; i++) cardSprites[i]=loadSprites("/Cards"+(i+1),17,20,13,8,0);
        decisionIcons=loadSprites("/Decision", 38, 13, 6, 19,-1);
        // Online: polling with code 200 starts with the session key, and resetHand waits for the
        // sit-in.
        if( nextScreen == 91){
            network.startPolling("q=200|"+ requestPrefix +sessionKey + "|",10);
            resetHand();
        }
        assetsLoaded = true;
      }
      // Offline: fixed seat names, the player in seat 0, and a new hand.
      if(nextScreen == 90)
      {
        playerNames = new String[]{"You", "Ann", "Ben", "Cy", "Dot", "Ed","Flo","Gil"};
        mySeat = 0;
        startGame();
      }
    }
    // screenId changes only after the screen's images are loaded, so paint does not see the new
    // screen before then.
    PokerCanvas.screenId= nextScreen;
    repaint();
    serviceRepaints();
    System.gc();
  }

  /**
   * The menu label names the state the next toggle sets: when sound was on, all sounds stop and
   * the label becomes "Sound On".
   */
  private void toggleSound()
  {
    try
    {
      if (introSound.enabled){
        stopAllSounds();
        menuItems[3]="Sound On";
      }else{
        menuItems[3]="Sound Off";
      }
      introSound.toggle();
      winSound.toggle();
      loseSound.toggle();
    } catch(Exception exception){}
  }

  private static void stopAllSounds()
  {
    introSound.stop();
    winSound.stop();
    loseSound.stop();
  }

  /**
   * 0 plays the intro, 1 the win and 2 the lose sound; any other number plays nothing, and errors
   * from the player are dropped.
   */
  private static void playTrack(int track)
  {
    try
      {
      switch(track)
      {
        case 0:
          introSound.play();
          break;

        case 1:
          winSound.play();
          break;

        case 2:
          loseSound.play();
          break;
      }
    }
    catch(Exception e){}
  }

  /**
   * Builds a new form on each paint of screen 95; its commands go to the midlet, which reads
   * inputField and passwordField when loadScreen(101) runs.
   */
  private void showLoginForm()
  {
    midlet.form = new Form("Login");
    // Phone number up to 11 characters, password up to 10.
    midlet.inputField = new TextField("Phone No:", phoneNumber, 11, TextField.PHONENUMBER);
    midlet.passwordField = new TextField("Password:", "", 10, TextField.PASSWORD);
    midlet.form.append(midlet.inputField);
    midlet.form.append(midlet.passwordField);
    midlet.form.addCommand(midlet.loginCommand);
    midlet.form.addCommand(midlet.backCommand);
    midlet.display.setCurrent(midlet.form);
    midlet.form.setCommandListener(midlet);
   }

  private void showChangeNameForm()
  {
    midlet.form = new Form("Change Name");
    // Up to 6 characters, the same limit applied to names from the server.
    midlet.inputField = new TextField("Name:", playerName, 6,  TextField.ANY);
    midlet.form.append(midlet.inputField);
    midlet.form.addCommand(midlet.okCommand);
    midlet.form.addCommand(midlet.backCommand);
    midlet.display.setCurrent(midlet.form);
    midlet.form.setCommandListener(midlet);
   }

  private void showAboutMeForm()
  {
    // About text up to 255 characters; the midlet's messageBox field is reused for it.
    midlet.messageBox = new TextBox("About Me:", aboutMe, 255, TextField.ANY);
    midlet.messageBox.addCommand(midlet.okCommand);
    midlet.messageBox.addCommand(midlet.backCommand);
    midlet.display.setCurrent(midlet.messageBox);
    midlet.messageBox.setCommandListener(midlet);
   }

  /**
   * Shows the avatar at avatarIndex between left and right arrows; handleSelectKey changes the
   * index.
   */
  private void drawAvatarPicker()
  {
    screenGraphics.drawImage(darkLogo,88,0,17);
    TextRenderer.drawString(screenGraphics,"Change Avatar",88,30,3,1);
    // The clip limits the draw to one 50×60 frame, and the reset below restores the full area.
    screenGraphics.setClip(63, 60, 50, 60);
    screenGraphics.drawImage(avatarImages[avatarIndex],63,60,20);
    screenGraphics.setClip(0,0,176,204);
    screenGraphics.drawImage(arrowImages[2],50,85,17);
    screenGraphics.drawImage(arrowImages[3],126,85,17);
    TextRenderer.drawString(screenGraphics,"Select",5,194,1,0);
    TextRenderer.drawString(screenGraphics,"Cancel",171,194,1,2);
    }

  private void showSearchTableForm()
  {
    midlet.form = new Form("SEARCH TABLE");
    // Table number up to 6 digits.
    midlet.tableNoField = new TextField("Table No: ", "", 6, TextField.NUMERIC);
    midlet.form.append(midlet.tableNoField);
    midlet.form.addCommand(midlet.okCommand);
    midlet.form.addCommand(midlet.backCommand);
    midlet.display.setCurrent(midlet.form);
    midlet.form.setCommandListener(midlet);
   }

  private void showChangePasswordForm()
  {
    midlet.form = new Form("Change Password");
    // Old, new and confirmation passwords, each up to 10 characters, read by the midlet when the
    // form's command runs.
    midlet.passwordField = new TextField("Password:", "", 10, TextField.PASSWORD);
    midlet.newPasswordField = new TextField("New Password:", "", 10, TextField.PASSWORD);
    midlet.confirmPasswordField = new TextField("Confirm New Password:", "", 10, TextField.PASSWORD);
    midlet.form.append(midlet.passwordField);
    midlet.form.append(midlet.newPasswordField);
    midlet.form.append(midlet.confirmPasswordField);
    midlet.form.addCommand(midlet.okCommand );
    midlet.form.addCommand(midlet.backCommand);
    midlet.display.setCurrent(midlet.form);
    midlet.form.setCommandListener(midlet);
   }

  /**
   * Shows a profile: on screen 60 the player's own with edit and save commands, on 94 another
   * seat's with Add Buddy when userStatus is 0.
   */
  private void showUserInfoForm()
  {
    midlet.form = new Form("User Info");
    midlet.nameItem = new StringItem("Name: ", playerName +"\n");
    midlet.bankRollItem = new StringItem("Bank Roll: ", "" + bankRoll +"\n");
    midlet.aboutItem= new StringItem("About Me: " , aboutMe);
    midlet.form.append(midlet.nameItem);
    midlet.form.append(midlet.bankRollItem);
    midlet.form.append(midlet.aboutItem);
    if( screenId == 60){
      midlet.form.addCommand(midlet.changeNameCommand);
      midlet.form.addCommand(midlet.changeAvatarCommand);
      midlet.form.addCommand(midlet.changeAboutCommand);
      midlet.form.addCommand(midlet.changePasswordCommand);
      midlet.form.addCommand(midlet.saveCommand);
    } else {
        if(userStatus==0) midlet.form.addCommand(midlet.addBuddyCommand);
    }
    midlet.form.addCommand(midlet.backCommand);
    midlet.form.setCommandListener(midlet);
    midlet.display.setCurrent(midlet.form);
  }

  private void showMessageBox()
  {
        midlet.form = new Form("Message Box");
        int index=10;
        // Slots are listed from 9 down to 0, each sender followed by its wrapped lines.
        while (index-- > 0)
        {
            if ( messageSenders[index] != "" )
            {
                midlet.form.append(messageSenders[index] +":\n");
                int j=messageLists[index].size();
                for (int m=0; m<j; m++)
                {
                    midlet.form.append(messageLists[index].elementAt(m)+"\n");
                }
            }
        }
    midlet.form.addCommand(midlet.replyCommand);
    midlet.form.addCommand(midlet.backCommand);
    midlet.form.setCommandListener(midlet);
    midlet.display.setCurrent(midlet.form);
  }

  /**
   * Draws a page of up to ten rows: screen 81 lists tables with seated counts and paging arrows,
   * screen 82 lists buddies with their online state and offers Delete.
   */
  private void drawTableList(int x, int y, int width, int rowHeight )
    {
        String temp;
        screenGraphics.setColor(0,0,0);
        screenGraphics.fillRect(0,0,176,204);
        TextRenderer.drawString(screenGraphics,"Select A Table",3,3,3,0);
        String[] headers={"Table No","Player"};
        if (screenId == 82 )
        {
            headers=new String[ ] {"Name","Table"};
        }
        TextRenderer.drawString(screenGraphics,headers[0],35,24,2,0);
        TextRenderer.drawString(screenGraphics,headers[1],161,24,2,2);
        screenGraphics.setColor(0xff,0xff,0xff);
        drawButton(screenGraphics,x-4,y-4,width+8,204-(y-4)-25,1);
        screenGraphics.setColor(0x72,0xde,0x47);
        // Highlight for tableRow: row n starts at y + 2 + n × rowHeight, so row 3 with y 40 and 12
        // px rows starts at 78.
        screenGraphics.fillRect(x+2,y+2+tableRow*rowHeight,width+4-7-1,rowHeight);
        for( int row =0; row < tableCount ;row++)
        {
            // Row numbers continue across pages: with pageOffset 10 the first row reads "11.".
            temp= "" + (row+pageOffset+1) + ".";
            TextRenderer.drawString(screenGraphics,temp,10+x+0,0+y+row*rowHeight+0+4,1,0);
            if (screenId != 82) temp = "Table " + tableIds[row];
            else temp = "" + tableNameList[row];
            TextRenderer.drawString(screenGraphics,temp,40+x+0,0+y+row*rowHeight+0+4,1,0);
            // A buddy whose online value is 10 shows Offline and any other value Online.
            if (screenId != 82) temp = "("+tableSeated[row]+"/8)";
            else  temp = ((tableOnline[row]) != 10?"Online":"Offline");
            if (screenId != 82 ) TextRenderer.drawString(screenGraphics,temp,136,0+y+row*rowHeight+0+4,1,1);
            else TextRenderer.drawString(screenGraphics,temp,116,0+y+row*rowHeight+0+4,1,0);
        }
        screenGraphics.setColor(0x72,0xde,0x47);
        // Bar under the list naming the selected item.
        screenGraphics.fillRect(x-4,y-4+204-(y-4)-25,width+8,rowHeight);
        if (screenId != 82 )
       {
            if(pageOffset > 0)
          {
                screenGraphics.drawImage(arrowImages[2],33,162,17);
            TextRenderer.drawString(screenGraphics,"Previous",63,162,1,1);
          }
            if(!noNextPage)
            {
                screenGraphics.drawImage(arrowImages[3],128,162,17);
                TextRenderer.drawString(screenGraphics,"Next",108,162,1,1);
            }
        }
        temp = "Selected : ";
        // This guards the case of no results, since tableIds[0] and tableNameList[0] do not
        // exist then.
        if (screenId != 82 ) temp= temp+"Table " +( tableCount>0? ""+tableIds[tableRow]:"");
        else temp = temp +( tableCount>0? tableNameList[tableRow]:"");
        TextRenderer.drawString(screenGraphics,temp,x-2+0,y-4+204-(y-4)-25+2,1,0);
        TextRenderer.drawString(screenGraphics,(screenId!=82?"Select":"Delete"),3,193,1,0);
        TextRenderer.drawString(screenGraphics,"Back",173,193,1,2);
    }

  /**
   * Draws the table for offline (90) and online (91) play: cards, seats, markers, pot, board,
   * action menu, result banners and bet entry, or the in-game menu when it is open.
   */
  private void drawTable()
  {
      String temp;
      screenGraphics.drawImage(playbackImage,0,0,20);
      // Online timer in seconds at the top right while it runs.
      if (countdown!=-1 && screenId == 91 ) TextRenderer.drawString(screenGraphics,""+countdown+"s",171,10,1,2);
      if( !menuOpen && !userMenuOpen )
      {
            // End of the offline game: the player lost when the stack is at or below minBet,
            // otherwise won.
            if(playerBusted)
            {
              if( chips[mySeat] <= minBet){
                TextRenderer.drawString(screenGraphics,"You Lose...",88,75,1,1);
                TextRenderer.drawString(screenGraphics,"Try Again!",88,86,1,1);
              }else{
                TextRenderer.drawString(screenGraphics,"You Win...",88,75,1,1);
                TextRenderer.drawString(screenGraphics,"Congratulation",88,86,1,1);
              }
            }
            else
            {
          // The deck card and the card in flight, drawn at the deck position plus the slide offset
          // the tick moves.
          screenGraphics.drawImage(smallCard,deckX,deckY,20);
          screenGraphics.drawImage(smallCard,deckX+slideX,deckY+slideY,20);
          screenGraphics.drawImage(cardHolder,176-cardHolder.getWidth(),177-cardHolder.getHeight(),20);
          int active=0;
          int seatDown;
          for(int t=0;t<8;t++){
            if(seatInHand[t]) active++;
          }
          // At the end of a hand with two or more seats left, each seat still in shows its cards:
          // seats 4..7 in the right column, 3..0 in the left, one 35 px row per pair. Seats 5 and
          // 2 share row 1 at y = 28 + 35 - 5 = 58.
          if(awaitingDecision && active > 1)
          {
            int seatUp= 4;
            seatDown =3;
            while( seatUp < 8)
            {
                for ( int s1 = 0; s1 < 2; s1++ )
                {
                    if( seatInHand[seatUp] ) screenGraphics.drawImage(cardSprites[3 - ( holeCards[seatUp][s1] / 13 )][holeCards[seatUp][s1] % 13], communityX + ( s1 * cardSpacing ) + 50, communityY + ( seatUp % 4 * 35 ) - 5, 20);
                    if( seatInHand[seatDown]  ) screenGraphics.drawImage(cardSprites[3 - ( holeCards[seatDown][s1] / 13 )][holeCards[seatDown][s1] % 13], communityX + ( s1 * cardSpacing ), communityY + ( seatUp % 4 * 35 ) - 5, 20);
                }
                seatDown--;
                seatUp++;
            }
          }
          else  if(gameStage > 1)
          {
            // Card backs for every finished deal step: step l is drawn once dealProgress has
            // passed it, at the seat row and card place the tick moved its card to.
            for(int l = 16; l > 0; l--)
            {
                if(l > dealProgress)
                {
                    int slot = 3 - ((l-1) / 4);
                    if(slot==1) slot=3;
                    else if(slot==2) slot=1;
                    else if(slot==3) slot=2;
                    if((l > 0 && l < 5) || (l > 8 && l < 13))
                    {
                        if(seatInHand[7 - ((l-1) % 4)]) screenGraphics.drawImage(smallCard,communityX + (l > 0 && l < 5 ? (slot%2==0?sideOffset/3*2:0) + (slot<2?0:58) : slot%2*sideOffset + (slot<2?0:58)), communityY + (3 - ((l-1) % 4)) * 35 - 5, 20);
                    }
                    else if (( l > 4 && l < 9) || (l > 12 && l < 17))
                    {
                        if(seatInHand[(l-1) % 4]) screenGraphics.drawImage(smallCard,communityX + (l > 12 && l < 17 ? slot%2*sideOffset + (slot<2?0:58) : (slot%2==0?0:-sideOffset/3*2+sideOffset) + (slot<2?0:58)), communityY + (3 - ((l-1) % 4)) * 35 - 5, 20);
                    }
                }
            }
          }
          // The player's cards face up once dealing ends: seats 0..3 in the left column with seat
          // 0 on the bottom row, seats 4..7 in the right with seat 4 on top.
          if(gameStage > 1 && dealProgress == 0 && seatInHand[mySeat])
          {
             for(int m = 0; m < 2; m++)
             {
                screenGraphics.drawImage(cardSprites[3 - ( holeCards[mySeat][m] / 13 )][holeCards[mySeat][m] % 13], communityX + ( m * cardSpacing ) + ( mySeat < 4? 0:50 ) , communityY + ( mySeat < 4? (3-mySeat):(mySeat-4)) * 35 - 5 , 20);
             }
          }
          TextRenderer.drawString(screenGraphics,"Pot $"+pot,2,1,1,0);
          int seatUp= 4;
          seatDown =3;
          boolean downCountdownShown;
          // Seat labels pair by row, (4,3), (5,2), (6,1), (7,0), the right seat at x 156 and the
          // left at x 20.
          while( seatUp < 8 )
          {
                downCountdownShown = false;
                boolean upCountdownShown=false;
                // When timeoutShown is set, the player's name is replaced by 12 or 20 (by stake
                // level) minus raiseCount.
                if ( timeoutShown && seatUp == mySeat )
                {
                    TextRenderer.drawString(screenGraphics,""+(((stakeLevel>3)?12:20)-raiseCount),20,28+( ( seatUp-4 )*35)-5,1,1);
                    upCountdownShown=true;
                }
                if ( timeoutShown  && seatDown == mySeat )
                {
                    TextRenderer.drawString(screenGraphics,""+(((stakeLevel>3)?12:20)-raiseCount),156,28+( ( 3-seatDown )*35)-5,1,1);
                    downCountdownShown=true;
                }
                if ( !upCountdownShown ) TextRenderer.drawString(screenGraphics,playerNames[ seatUp ] + "" ,156,28+( ( seatUp-4 )*35)-5,1,1);
                temp = "$" + chips[ seatUp ];
                TextRenderer.drawString(screenGraphics,temp,156-3,40+( ( seatUp-4 )*35)-5,1,1);
                if ( !downCountdownShown ) TextRenderer.drawString(screenGraphics,playerNames[ seatDown ] + "" ,20,28+( ( 3-seatDown )*35)-5,1,1);
                temp = "$" + chips[ seatDown ];
                TextRenderer.drawString(screenGraphics,temp,21,40+( ( 3-seatDown )*35)-5,1,1);


                // Marker 0..4 draws that action's icon and -2 the winner icon.
                if( seatMarkers[ seatUp ] >= 0 ) screenGraphics.drawImage(decisionIcons[seatMarkers[seatUp]],156,25+((seatUp-4)*35)-5,17);
                else if( seatMarkers[ seatUp ] == -2 ) screenGraphics.drawImage(decisionIcons[5],156,25+((seatUp-4)*35)-5,17);

                if( seatMarkers[ seatDown ] >= 0 ) screenGraphics.drawImage(decisionIcons[seatMarkers[seatDown]],20,25+((3-seatDown)*35)-5,17);
                else if( seatMarkers[ seatDown ] == -2 ) screenGraphics.drawImage(decisionIcons[5],20,25+((3-seatDown)*35)-5,17);

                // The dealer chip is drawn beside whichever column holds dealerSeat.
                if ( dealerSeat > 3 )
                {
                    if ( dealerSeat == seatUp ) screenGraphics.drawImage(dealerChip,127,30+((seatUp-4)*35)-5,20);
                }
                else
                {
                    if ( dealerSeat == seatDown ) screenGraphics.drawImage(dealerChip,40,36+((3-seatDown)*35)-5,20);
                }
                seatUp++;
                seatDown--;
          }
          // Board cards by street: three from street 2, the fourth from 3 and the fifth from 4, at
          // x 84, 102, 120, 138 and 156.
          if ( streetIndex >= 2 )
          {
            if(streetIndex >= 2 )
            {
                for ( int y2 = 0; y2 < 3; y2++ )
                {
                    screenGraphics.drawImage(cardSprites[3-(communityCards[y2]/13)][communityCards[y2]%13],84+(18*y2),154,20);
                }
            }
            if( streetIndex >= 3 ) screenGraphics.drawImage(cardSprites[3-(communityCards[3]/13)][communityCards[3]%13],138,154,20);
            if( streetIndex >= 4 ) screenGraphics.drawImage(cardSprites[3-(communityCards[4]/13)][communityCards[4]%13],156,154,20);
          }
          screenGraphics.setColor(240,240,240);
          screenGraphics.fillRect(0,177,176,27);
          // Action menu: offline only before a hand or on the player's turn (activeSeat 0); online
          // before a hand, during it, or while cards are not hidden. It is never drawn past street
          // 4 or for an active seat with no chips.
          if ( actionMenuCount != 0 && (screenId==90? ( gameStage == 1 || activeSeat  == 0 ):(gameStage==1|| gameStage==3 || !cardsHidden  )) && streetIndex <= 4 && chips[ activeSeat ] != 0)
          {
            // One background strip for all rows, each row 12 px with a 1 px overlap.
            screenGraphics.fillRect(0,177-actionMenuCount*13-1+(actionMenuCount-1),81,(actionMenuCount*13+1)-(actionMenuCount-1));
            // Rows are placed bottom-up while option counts down, so label 1 is the top row and
            // the last label sits just above y 177.
            for ( int y1 = 0, option = actionMenuCount-1; y1 < actionMenuCount; y1++,option-- )
            {
                drawButton(screenGraphics,1,177-(y1+1)*12-1,79,13,30);
                try{
                  TextRenderer.drawString(screenGraphics,actionLabels[option],40,177-((y1+1)*12)+1,1,1);
                }catch(Exception ex){}
            }
          }
          drawButton(screenGraphics,1,178,174,13,30);
          drawButton(screenGraphics,1,190,174,13,30);
          // Describes the player's best hand from what has been shown: board entries not yet dealt
          // are set to -1, which evaluateHand skips; street 2 keeps three cards and street 3 four.
          if( gameStage > 1 && dealProgress == 0 && seatInHand[mySeat])
          {
            short[] handCards = new short[5];
            for(int h = 0; h < 5; h++)
            {
                handCards[h] = communityCards[h];
                    if(streetIndex <= 1)
                    {
                      handCards[h]=-1;
                    }
                    if(streetIndex <= 2 && ( h == 3 || h == 4 ))
                    {
                      handCards[h]=-1;
                    }
                    if(streetIndex <= 3 && h == 4)
                    {
                      handCards[h]=-1;
                    }
            }
            TextRenderer.drawString(screenGraphics,describeHand(holeCards[mySeat], handCards),4,180,1,0);
          }
          // Result banners blink: the text shows while frameTick % 10 is 6..9, four ticks in ten.
          if ( handResult == 1 )
          {
            screenGraphics.drawImage(winBanner,88,87,3);
            if ( frameTick % 10 > 5 )
            {
                TextRenderer.drawString(screenGraphics,"Pot : " + pot ,88,75,1,1);
                TextRenderer.drawString(screenGraphics,"All player fold" ,88,86,1,1);
                TextRenderer.drawString(screenGraphics,"The pot goes to" ,88,97,1,1);
                TextRenderer.drawString(screenGraphics,playerNames[ winnerSeat ],88,108,1,1);
            }
           }
          else if ( handResult == 2 )
          {
            screenGraphics.drawImage(winBanner,88,87,3);
            if ( frameTick % 10 > 5 )
            {
                TextRenderer.drawString(screenGraphics,"Pot : " + pot,88,75,1,1);
                TextRenderer.drawString(screenGraphics,playerNames[ winnerSeat ] + " win with",88,86,1,1);
                TextRenderer.drawString(screenGraphics,handRankText,88,97,1,1);
            }
           }
          else if ( handResult == 3 )
          {
            screenGraphics.drawImage(winBanner,88,87,3);
            if ( frameTick % 10 > 5 )
            {
                TextRenderer.drawString(screenGraphics,"Pot : " + pot,88,75,1,1);
                TextRenderer.drawString(screenGraphics,"Draw! The pot",88,86,1,1);
                TextRenderer.drawString(screenGraphics,"divided equally.",88,97,1,1);
            }
           }
          // Bet entry box: betMode 1 and 3 show the typed amount and stack, and 2 shows the range
          // note.
          if ( betMode != 0 )
          {
            drawButton(screenGraphics,18,76,140,40,10);
            if ( betMode == 1 || betMode == 3 )
            {
              drawButton(screenGraphics,101,83,50,13,4);
              TextRenderer.drawString(screenGraphics,"Raise",27,85,1,0);
              TextRenderer.drawString(screenGraphics,": $",78,85,1,0);
              TextRenderer.drawString(screenGraphics,": $",78,99,1,0);
              TextRenderer.drawString(screenGraphics,""+betAmount,150,85,1,2);
              TextRenderer.drawString(screenGraphics,"BankRoll",27,99,1,0);
              TextRenderer.drawString(screenGraphics,""+chips[mySeat],150,99,1,2);
            }
            else
            {
              TextRenderer.drawString(screenGraphics,"Please enter in",88,85,1,1);
              TextRenderer.drawString(screenGraphics,"range of the bets" ,88,99,1,1);
            }
          }
          TextRenderer.drawString(screenGraphics,statusMessage,2,10,1,0);
        }
      }
      else
      {
        // In-game menu: three items offline and five online; the Sound item copies menuItems[3] so
        // it shows the same label as the main menu.
        screenGraphics.drawImage(darkLogo,0,0,20);
        String[] items={"Main Menu","Sound On","Exit"};
        if(screenId != 90 )
        {
            items=new String[] {"Main Menu","User Details" ,"Messages","Sound On","Exit"};
            items[3] = menuItems[3];
        }else{
            items[1] = menuItems[3];
        }
        screenGraphics.setColor(252,252,252);
        // The highlight is the selected item's text width plus 10 px, centred on x 88.
        screenGraphics.fillRect(88-TextRenderer.stringWidth(items[menuCursor],2)/2-5,29+menuCursor*20,TextRenderer.stringWidth(items[menuCursor],2)+10,12);
        for (int itemsIndex=0;itemsIndex<items.length;itemsIndex++)
        TextRenderer.drawString(screenGraphics,items[itemsIndex],88,30+itemsIndex*20,2,1);
      }
      // Soft labels: "Menu", or "Raise"/"Bet" with "Clear" during entry, or "Select"/"Resume" in a
      // menu.
      if( !menuOpen && !userMenuOpen )
      {
        if( betMode == 0 )  TextRenderer.drawString(screenGraphics,"Menu",4,192,1,0);
        else
        {
          TextRenderer.drawString(screenGraphics,betMode==1?"Raise":"Bet",3,194,1,0);
          TextRenderer.drawString(screenGraphics,"Clear",173,194,1,2);
        }
          }
      else
      {
        TextRenderer.drawString(screenGraphics,"Select",5,189,1,0);
        TextRenderer.drawString(screenGraphics,"Resume",171,189,1,2);
      }
  }

  /**
   * Draws a framed box from nested rectangles, each inset 1 px: type 1 is a green frame with a
   * black middle, 10 an orange frame, 20 and 30 blue boxes, and 2, 3 and 4 small boxes with a
   * coloured middle.
   */
  private static void drawButton(Graphics gc, int x, int y, int width, int rowHeight, int type)
  {
    // The clip is reset on the shared screen graphics before drawing, which also drops any clip a
    // caller had set.
    screenGraphics.setClip(0,0,176,204);
    if(type<=1 || type>4)
    {
       if(type==10 || type==1)
       {
         if(type==10) gc.setColor(0xff,0x9a,0x35);
         else gc.setColor(0x31,0x72,0x16);
         gc.fillRect(x,y,width,rowHeight);
         if(type==10) gc.setColor(0xff,0xdd,0xbb);
         else gc.setColor(0x5a,0xb9,0x34);
         gc.fillRect(x+1, y+1,width-2,rowHeight-2);
         if(type==1)
         {
            gc.setColor(0,0,0);
             gc.fillRect(x+2,y+2,width-4,rowHeight-4);
         }
         gc.setColor(0x31,0x72,0x16);
         if(type==10) gc.fillRect(x+2,y+2,width-4,rowHeight-4);
         else  gc.fillRect(x+3,y+3,width-6,rowHeight-6);
         gc.setColor(0x5a,0xb9,0x34);
         if(type==10) gc.fillRect(x+3,y+3,width-6,rowHeight-6);
         else gc.fillRect(x+4,y+4,width-8,rowHeight-8);
         gc.setColor(0x31,0x72,0x16);
         if(type==10) gc.fillRect(x+4,y+4,width-8,rowHeight-8);
         else gc.fillRect(x+5,y+5,width-10,rowHeight-10);
       }
       else if(type==20)
       {
         gc.setColor(0x00,0x00,0x80);
         gc.fillRect(x,y,width,rowHeight);
         gc.setColor(0x00,0x80,0xc0);
         gc.fillRect(x+1,y+1,width-2,rowHeight-2);
       }
       else if(type==30)
       {
         gc.setColor(0x0F,0x44,0x90);
         gc.fillRect(x,y,width,rowHeight);
         gc.setColor(0xb0,0xcb,0xe1);
         gc.fillRect(x+1,y+1,width-2,rowHeight-2);
       }
    }
    else
    {
       if(type==2 || type==4) gc.setColor(0x5a,0xb9,0x34);
       else gc.setColor(0xa3,0x01,0x01);
       gc.fillRect(x,y,width,rowHeight);
       if(type==2) gc.setColor(0x00,0x80,0xc0);
       else if(type==4) gc.setColor(0x31,0x72,0x16 );
       else gc.setColor(0xfd,0xf4,0x00);
       gc.fillRect(x+1,y+1,width-2,rowHeight-2);
       switch(type)
       {
        case 2:
            gc.setColor(0,0,0);
              break;
        case 4:
            gc.setColor(0x72,0xde,0x47);
            break;
            case 3:
                 gc.setColor(180,180,220);
             break;
       }
       gc.fillRect(x+2,y+2,width-4,rowHeight-4);
    }
  }

  /**
   * Loading or "Connecting" screen: a row of 0 to 5 card faces grows by one card per paint and
   * then starts over.
   */
  private static void drawLoading()
  {
        screenGraphics.drawImage(mainLogo,88,0,17);
        TextRenderer.drawString(screenGraphics,(screenId==32?"Connecting":"Loading"),88,72,2,1);
        screenGraphics.setColor(0xff,0xff,0xff);
        screenGraphics.drawRect(41,98,88,23);
        for ( int card = 0; card < loadingFrame; card++ )
        {
          screenGraphics.drawImage(cardSprites[0][card],88+(card*17)-42+5,100,17);
        }
        // loadingFrame runs 0..5 and wraps to 0, so six paints make one cycle.
        loadingFrame++;
        if ( loadingFrame > 5 )
        {
            loadingFrame = 0;
        }
        // Only the connecting screen can be cancelled, through ±22 in keyReleased while busy.
        if(screenId==32) TextRenderer.drawString(screenGraphics,"Cancel",171,189,1,2);
   }

  /**
   * Limit picker: a grid three cells wide (limit kinds in the first row, the same with a time
   * limit in the second), the rules and buy-in range of the selected cell, and the buy-in entry
   * box.
   */
  private void drawLimitPicker()
  {
      screenGraphics.drawImage(darkLogo,88,0,17);
      TextRenderer.drawString(screenGraphics,"Please Select",88,10,3,1);
      TextRenderer.drawString(screenGraphics,"a Table",88,25,3,1);
      drawButton(screenGraphics,10,130,156,60,10);
      String[] limits={"2/4","Pot","No","2/4(T)","Pot(T)","No(T)"};
      String[] descs={"Structure limit with","minima bet of $2 and","maxima bet of $4.","With Time Limit"};
      // Buy-in ranges match the checks in handleSetupKey: 50..250, 100..2000 and 2000..100000.
      int buyInMin=50,buyInMax=250;
      if (gameStage == 1 || gameStage == 4 )
      {
          descs = new String[] {"Pot Limit with","minima bet of $6 and","maxima bet of $12.","With Time Limit" };
          buyInMin = 100;
          buyInMax = 2000;
      }
      else if(gameStage == 2 || gameStage == 5)
      {
          descs = new String[] {"No limit with ","minima bet of $50 and","maxima bet of $100.","With Time Limit" };
          buyInMin = 2000;
          buyInMax = 100000;
      }
      // The timed row is drawn only when gameVariant is not 0, which is how the online path enters
      // this screen.
      for ( short cell = 0; cell < ( gameVariant == 0? 3:6 ); cell++ )
      {
          int yOff = 1;
          if ( cell == gameStage )
          {
              yOff = 0;
          }
          // Each cell clips to 40×20 and smallTable holds two frames stacked 20 px apart; the
          // selected cell shows the top frame. Cell 4 sits at x 67, y 90.
          screenGraphics.setClip(17+(cell%3*50),50+((cell/3)*40),40,20);
          screenGraphics.drawImage(smallTable,17+(cell%3*50),50+((cell/3)*40)+((yOff)*-20),20);
          TextRenderer.drawString(screenGraphics,limits[cell],37+(cell%3*50),75+((cell/3)*40),(cell==gameStage?2:1),1);
      }
      short show=(short)descs.length;
      // The "With Time Limit" line is shown only for cells 3..5.
      if(gameStage < 3) show--;
      for ( short m = 0; m < show; m++ )
      {
          TextRenderer.drawString(screenGraphics,descs[m],88,136+(m*10),1,1);
      }
      TextRenderer.drawString(screenGraphics,"Buy In:"+buyInMin,14,176,1,0);
      TextRenderer.drawString(screenGraphics,"Max:"+buyInMax,162,176,1,2);
      if(inputMode==1 || inputMode==3)
      {
        drawButton(screenGraphics,18,72,140,40,10);
        if(inputMode==1)
        {
          drawButton(screenGraphics,101,79,50,13,4);
          TextRenderer.drawString(screenGraphics,"Buy In",27,81,1,0);
          TextRenderer.drawString(screenGraphics,"  $",78,81,1,0);
          TextRenderer.drawString(screenGraphics,"  $",78,95,1,0);
          TextRenderer.drawString(screenGraphics,""+betAmount,150,81,1,2);
          TextRenderer.drawString(screenGraphics,"BankRoll",27,95,1,0);
          // menuCursor 0 shows the offline credit, otherwise the online bank roll.
          TextRenderer.drawString(screenGraphics,""+(menuCursor==0? gameData.data[1]:bankRoll),150,95,1,2);
        }
        else
        {
          TextRenderer.drawString(screenGraphics,"Please enter in",88,81,1,1);
          TextRenderer.drawString(screenGraphics,"range of the bets",88,95,1,1);
        }
      }
      TextRenderer.drawString(screenGraphics,"Buy In",5,189,1,0);
      TextRenderer.drawString(screenGraphics,"Back",171,189,1,2);
    }

  /**
   * Screen 50 shows the offline score and credit from gameData.data[0] and data[1]; screen 51 the
   * online ranks.
   */
  private void drawHighScores()
  {
        screenGraphics.drawImage(darkLogo,88,0,17);
        TextRenderer.drawString(screenGraphics,"High Score",88,25,3,1);
    if(screenId==50)
    {
        TextRenderer.drawString(screenGraphics,"Standalone Score:",32,55,1,0);
        TextRenderer.drawString(screenGraphics,String.valueOf(gameData.data[0]),146,70,2,2);
        TextRenderer.drawString(screenGraphics,"Credit Left:",34,90,1,0);
        TextRenderer.drawString(screenGraphics,String.valueOf(gameData.data[1]),146,105,2,2);
    }
    else
    {
        String temp="Daily Rank:";
        TextRenderer.drawString(screenGraphics,temp,12,75,1,0);
        TextRenderer.drawString(screenGraphics,(rankings[0] > 100? "Not in 100 Rank":""+rankings[0]),17,90,2,0);
        temp="Weekly Rank:";
        TextRenderer.drawString(screenGraphics,temp,12,110,1,0);
        TextRenderer.drawString(screenGraphics,(rankings[1] > 100? "Not in 100 Rank":""+rankings[1]),17,125,2,0);
        temp="Monthly Rank:";
        TextRenderer.drawString(screenGraphics,temp,12,145,1,0);
        TextRenderer.drawString(screenGraphics,(rankings[2] > 100? "Not in 100 Rank":""+rankings[2]),17,160,2,0);
    }
    if(screenId==50) TextRenderer.drawString(screenGraphics,"Reset Credit",5,189,1,0);
    TextRenderer.drawString(screenGraphics,"Back",171,189,1,2);
  }

  /**
   * Shows four of the eight seats in a 2×2 grid from seatPage: avatar and name for taken seats, a
   * crossed box for empty ones (-99), and a yellow frame on selectedSeat.
   */
  private void drawUserPicker()
  {
    screenGraphics.drawImage(darkLogo,88,0,17);
    TextRenderer.drawString(screenGraphics,"SELECT USER",88,10,3,1);
    for (int i=0;i<4;i++)
    {
        screenGraphics.setColor(255,255,255);
        int x=(i%2==0?33:93);
        int y=(i<2?50:125);
        if ( seatAvatars[ seatPage + i ] != -99 )
        {
            screenGraphics.drawImage(avatarImages[seatAvatars[seatPage+i]],x,y,20);
            TextRenderer.drawString(screenGraphics,playerNames[seatPage+i],x,y+62,1,0);
        }
        else
        {
            screenGraphics.drawLine(x,y,50+x,60+y);
            screenGraphics.drawLine(50+x,y,x,60+y);
            screenGraphics.drawRect(x,y,50,60);
            TextRenderer.drawString(screenGraphics,"No Player",x,y+62,1,0);
        }
        screenGraphics.setColor(0xff,0xff,0);
        if ( selectedSeat == seatPage + i )screenGraphics.drawRect(x,y,50,60);
    }

    // The arrow points to the other page.
    if( seatPage == 0 )screenGraphics.drawImage(arrowImages[1],88,194,17);   //down arrow
    else screenGraphics.drawImage(arrowImages[0],88,35,17);
    TextRenderer.drawString(screenGraphics,"Select",5,189,1,0);     //draw text at left softkey
    TextRenderer.drawString(screenGraphics,"Back",171,189,1,2);    //draw text at right softkey
  }

  /**
   * Draws 13 lines at a time, 12 px apart, from instructionLines (41) or aboutLines (42).
   */
  private static void drawAboutScreen()
  {
    screenGraphics.drawImage(darkLogo,88,0,17);
    if ( screenId==42 ) TextRenderer.drawString(screenGraphics,"About",88,30,3,1);
    int j=-scrollOffset/12+13;
    if ( screenId==41 )
    {
        if ( j>instructionLines.length ) j=instructionLines.length;
    }
    else
    {
        if(j>aboutLines.length) j=aboutLines.length;
    }
    for ( int i=-scrollOffset/12; i<j; i++ )
    {
        if ( ( screenId==41 )? ( ( i==0 ) || ( i==1 ) || ( i==73 ) ) && ( 41 == screenId ):( ( i != 0 )  &&  ( aboutLines[i-1].equals("") ) &&  ( screenId==42 ) ) )
        {
            TextRenderer.drawString(screenGraphics,(screenId==41? instructionLines[i]:aboutLines[i]),88,(screenId==41? (22):(38))+(12*i)+scrollOffset-1,2,1);
        }
        else
        {
            TextRenderer.drawString(screenGraphics,(screenId==41? instructionLines[i]:aboutLines[i]),(screenId==41? (9):(88)),(screenId==41? (20):(40))+(12*i)+scrollOffset,1,(screenId==41? 0:1));
        }
    }
    // Up arrow when scrolled, down arrow while lines remain below the page.
    if ( scrollOffset < 0 )
    {
        screenGraphics.drawImage(arrowImages[0],93,189,20);
    }
    if ( 12-scrollOffset/12 < (screenId==41? instructionLines.length:aboutLines.length)-1 )
    {
        screenGraphics.drawImage(arrowImages[1],78,189,20);
    }
    TextRenderer.drawString(screenGraphics,"Back",171,189,1,2);
  }

  /**
   * Title screen (11) with a blinking prompt, or the menu (12), whose items follow gameStage: main
   * menu (0), Continue/New Game/Back (1) and online menu (2).
   */
  private void drawMenuScreen()
  {
    if (  screenId == 11 )
    {
        screenGraphics.drawImage(mainLogo,88,0,17);
    }
    else
    {
        screenGraphics.drawImage(darkLogo,88,0,17);
    }
    screenGraphics.drawImage(titleImage,88,10,17);
    screenGraphics.drawImage(publisherLogo,88,190,17);
    if( screenId == 11 )
    {
      // The prompt shows while frameTick % 10 is 0..4.
      if ( frameTick % 10 < 5 )
      {
        TextRenderer.drawString(screenGraphics,"Press Any Key",88,164,2,1);
      }
    }
    else
    {
      String[] items=PokerCanvas.menuItems;
      if(gameStage == 1)items = new String[]{"Continue","New Game","Back"};
      else if(gameStage == 2) items = new String[]{"Find(Table)","Find(Buddies)","Change Info","Ranking","Back"};
      screenGraphics.setColor(252,252,252);
      // The highlight is drawn on three of every four paints (menuBlink 1..3), which makes it
      // flicker.
      if (  menuBlink >= 1 )  screenGraphics.fillRect(88-TextRenderer.stringWidth(items[menuCursor],2)/2-5,84+menuCursor*15,TextRenderer.stringWidth(items[menuCursor],2)+10,12);
      menuBlink++;
      if ( menuBlink>3 )
      {
        menuBlink = 0;
      }
      for (int i=0; i<items.length; i++ )  TextRenderer.drawString(screenGraphics,items[i],88,85+i*15,2,1);
    }
  }

  /**
   * Exit screen: stops all sounds; the tick ends the midlet once the transition finishes.
   */
  private void drawSplash()
  {
    screenGraphics.drawImage(darkLogo,88,0,17);
    stopAllSounds();
    screenGraphics.drawImage(titleImage,88,42,17);
    TextRenderer.drawString(screenGraphics,"Powered by",88,122,2,1);
    TextRenderer.drawString(screenGraphics,"Sample Studio",88,137,1,1);
    TextRenderer.drawString(screenGraphics,"www.studio.example",88,147,1,1);
  }

  /**
   * Handles the title and menu screens; confirm is FIRE, '5', ±23 or ±21.
   */
  private void handleMenuKey(int key)
  {
    int i= getGameAction(key);
    // Any key on the title opens the menu.
    if( screenId== 11 )
    {
      loadScreen(12);
      return;
    }
    if( i == Canvas.FIRE || key == '5' || key == 23 || key == -23  || key == 21 || key == -21 )
    {
      // Main menu: Start Game leads to the Continue menu when both the credit and the saved stack
      // are non-zero, otherwise to the limit picker with an empty credit refilled to 2000; Online
      // goes straight to the login form (95).
      if(gameStage == 0) {
        if(menuCursor == 0){
          if(gameData.data[1] != 0 && gameData.data[11] != 0)
          {
            gameStage = 1;
          }
          else{
            gameVariant = 0;
            if(gameData.data[1] == 0) gameData.data[1] = 2000;
            inputMode = 0;
            loadScreen(80);
          }
          menuCursor = 0;
        }
        else if(menuCursor == 1) loadScreen(41);
        else if(menuCursor == 2) loadScreen(50);
        else if(menuCursor == 3) toggleSound();
        else if(menuCursor == 4) loadScreen(42);
        else if(menuCursor == 5) screenId = 95;
        else loadScreen(20);
      }else if(gameStage == 1){
        // Continue restores the saved seats; New Game refills a credit below 50 to 2000.
        if(menuCursor == 0){
          setupHand(1);
          loadScreen(90);
        }else if(menuCursor == 1){
          gameVariant = 0;
          if(gameData.data[1] < 50) gameData.data[1] = 2000;
          menuCursor = 0;
          loadScreen(80);
        }else{
          menuCursor = 0;
          gameStage = 0;
        }
      }else if(gameStage == 2){
        if(menuCursor == 0){
          // Find Table opens the limit picker with the timed row (gameVariant 1), and menuCursor 1
          // then marks the buy-in as online.
          gameVariant = 1;
          loadScreen(80);
          menuCursor = 1;
        }else if(menuCursor == 1){
            loadScreen(1005);
        }else if(menuCursor == 2){
            loadScreen(1002);
        }else if(menuCursor == 3){
            loadScreen(1008);
        }else if(menuCursor == 4){
            loadScreen(102);
            menuCursor = 0;
            inputMode = 0;
            gameVariant = 0;
            gameStage = 0;
        }
      }

    }
    else if ( i == Canvas.LEFT  || key == '4' || i == Canvas.UP   || key == '2' )
    {
      // Up/left and down/right wrap: 7 items in the main menu, 3 in the Continue menu and 5 in the
      // online menu.
      if(gameStage == 0){
        --menuCursor;
        if(menuCursor < 0 ) menuCursor = (byte) (menuItems.length -1);
      }else
      {
        if(--menuCursor < 0) menuCursor = (byte)(   (gameStage==1)?2:4);
      }
    }
    else if ( i == Canvas.RIGHT || key == '6' || i == Canvas.DOWN || key == '8' )
    {
      if(gameStage == 0){
          ++menuCursor;
          if(menuCursor >  menuItems.length - 1 ) menuCursor = 0;
      }
      else{
        if(++menuCursor > ((gameStage == 1)?2:4)) menuCursor = 0;
      }
    }
    else if(gameStage != 0 && (key == 22 || key == -22) ){
        // ±22 leaves a submenu; from the online menu it also logs out.
        if(gameStage!=1)loadScreen(102);
        menuCursor = 0;
        inputMode = 0;
        gameVariant = 0;
        gameStage = 0;
    }
    repaint();
  }

  /**
   * Keys for the avatar picker (86) and the seat picker (93).
   */
  private void handleSelectKey(int key)
  {
    int i = getGameAction(key);
    if( screenId == 86 )
    {
      if( key == 23 || key == -23 || key == 21 || key == -21 )
            {
               // Confirm keeps the shown avatar for the next profile save; both confirm and ±22
               // return to the profile (60) without a transition.
               savedAvatar = avatarIndex;
               screenId=60;
            }
      else if(key == 22 || key == -22) screenId=60;
      else if ( i == Canvas.LEFT  || key == '4' )
          {
            avatarIndex--;
            if(avatarIndex < 0) avatarIndex = 5;
          }
      else if ( i == Canvas.RIGHT || key == '6' )
          {
            avatarIndex++;
            if(avatarIndex > 5) avatarIndex = 0;
          }
    }
    else{
    if ( screenId==93 )
    {
        // Only a taken seat can be opened.
        if( key == 23 || key == -23 || key == 21 || key == -21 )
        {
            if( seatAvatars[ selectedSeat ] != -99 ) loadScreen( 1009 );
        }
        else if(  key == 22 || key == -22 )  screenId=91;
        else if ( i == Canvas.LEFT   || key == '4' )
        {
            // Moves stop at the edges: left and right by one seat, up and down by two, since the
            // grid is two wide.
            if( selectedSeat - 1 >= 0 )  selectedSeat--;
        }
        else if ( i == Canvas.RIGHT  || key == '6' )
        {
            if( selectedSeat + 1 <= 7 )  selectedSeat++;
        }
        else if ( i == Canvas.UP || key == '2' )
        {
            if( selectedSeat - 2 >= 0 )  selectedSeat-=2;
        }
        else if ( i == Canvas.DOWN || key == '8' )
        {
            if( selectedSeat + 2 <= 7 )  selectedSeat+=2;
        }
        // The page follows the selection, so seats 4..7 show the second page.
        if (  selectedSeat > 3 )
            seatPage = 4;
        else
            seatPage = 0;
    }
    }

    repaint();
  }

  /**
   * Scrolls instructions or about text by pages of 156 px, 13 lines of 12 px.
   */
  private void handleScrollKey(int key)
  {
    if ( ((key == 22 ) || (  key == -22 ) ))
    {
      loadScreen(12);
    }
    else
    {
      int i;
      if ( ((i=getGameAction(key)) == Canvas.DOWN)   || (key == '8' ) )
      {
        if ( 13-scrollOffset/12 < (screenId==41? instructionLines.length:aboutLines.length) )
        {
          scrollOffset-=156;
        }
      }
      else if (( ( i == Canvas.UP)   || (  key == '2' )  ))
      {
        if ( scrollOffset<0 )
        {
          scrollOffset+=156;
        }
      }
      repaint();
      serviceRepaints();
    }
  }

  /**
   * Limit picker keys: inputMode 0 moves the selection and confirm starts entry, 1 takes digits
   * and confirms the buy-in, and 3 (the range note) returns to 0 on any key.
   */
  private void handleSetupKey(int key)
  {
    int i = getGameAction(key);
    if(inputMode == 0)
    {
      if(( i == Canvas.FIRE || key == '5' || key == 23 || key == -23  || key == 21 || key == -21 )) inputMode = 1;
      else if ( ((key == 22 ) || ( key == -22 )))
      {
        // Back goes to the main menu offline and to the online menu otherwise.
        gameStage = (menuCursor == 0)?0:2;
        menuCursor = 0;
        loadScreen(12);
      }
      else if ( i == Canvas.UP || key == '2'  )
      {
        // Up and down switch between the plain and timed rows; down works only online (gameVariant
        // 1).
        if(gameStage > 2) gameStage-=3;
      }
      else if ( i == Canvas.DOWN || key == '8' )
      {
        if(gameVariant == 1 && gameStage < 3) gameStage+=3;
      }
      else if ( i == Canvas.LEFT  || key == '4'  )
      {
        // Left and right stay within a row of three.
        if(gameStage%3 != 0) gameStage--;
      }
      else if ( i == Canvas.RIGHT || key == '6' )
      {
        if(gameStage%3 != 2) gameStage++;
      }
    }else if(inputMode == 1)
    {
      if( key == 23 || key == -23 || key == 21 || key == -21 )
      {
        // Offline the buy-in must be within the cell's range and the credit, and then a new game
        // starts; cell 1 takes 100..2000.
        if(menuCursor == 0)
        {
          byte op = (byte) (gameStage+1);
          if((op == 1 && betAmount >= 50 && betAmount <= 250 && betAmount <= gameData.data[1]) ||
             (op == 2 && betAmount >= 100 && betAmount <= 2000 && betAmount <= gameData.data[1])||
             (op == 3 && betAmount >= 2000 && betAmount <= 100000 && betAmount <= gameData.data[1]))
          {
            if(menuCursor == 0){
              setupHand(2);
              loadScreen(90);
            }
          }else{
            // Out of range: the amount is cleared and inputMode 3 shows the note.
            inputMode = 0;
            betDigits = 0;
            betAmount = 0;
            inputMode = 3;
          }
        }else{
          // Online the cell's limit kind (op 1/4, 2/5 or 3/6) sets the blinds and the buy-in
          // range, and a valid amount requests the first table page.
          byte op = (byte) (gameStage+1);
          if((op == 1 || op == 4) && betAmount >= 50 && betAmount <= 250 &&  betAmount <= (menuCursor == 0?gameData.data[1] : bankRoll))
          {
            bigRaise=4;
            minBet=2;
            pageOffset = 0;
            loadScreen(1007);
          }
          else if((op == 2 || op == 5) && betAmount >= 100 && betAmount <= 2000 &&  betAmount <= (menuCursor == 0?gameData.data[1] : bankRoll))
          {
            bigRaise=12;
            minBet=6;
            pageOffset = 0;
            loadScreen(1007);
          }
          else if((op == 3 ||op == 6) && betAmount >= 2000 && betAmount <= 100000 &&  betAmount <= (menuCursor == 0?gameData.data[1] : bankRoll))
          {
            bigRaise=100;
            minBet=50;
            pageOffset = 0;
            loadScreen(1007);
          }
          else
          {
            inputMode = 0;
            betDigits = 0;
            betAmount = 0;
            inputMode = 3;
          }
        }
      }
      else if ( ((key == 22 ) || (  key == -22 )) )
      {
            inputMode = 0;
            betDigits = 0;
            betAmount = 0;
      }
      else if ( (( key == '1' ) || (  key == '2' ) || ( key == '3' ) || (key == '4'  ) || (key == '5'  ) || (  key == '6' ) || ( key == '7' ) ||( key == '8' ) ||(key == '9' ) || (key == '0'  )) && betDigits <= 5 )
      {
        // Up to six digits are taken (betDigits 0..5 before adding); leading zeros do not count,
        // because an amount of 0 resets the count. Typing 2, 5, 0 gives 250.
        betAmount = betAmount * 10 + digitValue(key);
        betDigits++;
        if(betAmount == 0) betDigits = 0;
      }
    }else{
      inputMode = 0;
    }
    repaint();
  }

  /**
   * Keys for the table list (81) and the buddy list (82).
   */
  private void handleTableListKey(int key)
  {
    int i = getGameAction(key);

    // Confirm joins the highlighted table on 81 or removes the highlighted buddy on 82; an empty
    // list does nothing.
    if (key == '5' || i == Canvas.FIRE || key == 23 || key == -23 || key == 21 || key == -21 )
    {
      if ( screenId==81 )
      {
         // An empty list has no table to join.
         if ( tableCount > 0 ) loadScreen(2001);
      }
      else
      {
        if ( tableCount > 0 )
        {
          selectedTable = tableRow;
          loadScreen(1006);
        }
      }
    }
    else if ( key == '6' || i == Canvas.RIGHT )
    {
      // Next page only when this page is full (10 rows); the highlight goes back to the top row.
      if ( pageOffset + tableCount >= 10 && screenId==81 )
      {
        tableRow = 0;
        if ( tableCount == 10 )
        {
          pageOffset+=10;
          loadScreen(1007);
        }
      }
    }
    else if (  key == '4'  || i == Canvas.LEFT   )
    {
      // Previous page steps back 10 rows, never below 0.
      if ( pageOffset !=0 && screenId==81 )
      {
        tableRow = 0;
        if ( pageOffset !=0 )
        {
          pageOffset-=10;
          if ( pageOffset<0 )
          {
            pageOffset = 0;
          }
          loadScreen(1007);
        }
      }
    }
    else if ( key == '2' || i == Canvas.UP )
    {
      // Up and down wrap within the page; an empty list keeps row 0.
      if ( tableCount <= 0 )
      {
        tableRow = 0;
      }
      else
      {
        tableRow--;
        if ( tableRow < 0 )
        {
          tableRow=tableCount-1;
        }
      }
    }
    else if ( key == '8' || i == Canvas.DOWN )
    {
      if ( tableCount <= 0 )
      {
        tableRow = 0;
      }
      else
      {
        tableRow++;
        if ( tableRow >= tableCount )
        {
          tableRow = 0;
        }
      }
    }
    else if ( key == '0' && screenId==81 ) screenId = 87;
    else if ( ((key == 22 ) || (  key == -22 )) )
    {
      // Back from tables returns to the online limit picker with entry cleared; back from buddies
      // returns to the online menu.
      if(screenId==81){
        inputMode=0;
        betMode=0;
        betDigits = 0;
        betAmount = 0;
        menuCursor=1;gameVariant=1;
        loadScreen(80);
      }
      else
      {
        loadScreen(12);  gameStage=2;
      }
    }
    repaint();
    serviceRepaints();
  }

  /**
   * Leaves the online table: clears the table flags, logs out (102) and returns to the menu.
   */
  private void resetToMenu(){
    menuCursor = 0;
    inputMode = 0;
    gameVariant = 0;
    gameStage = 0;
    raiseCount = 0;
    timeoutShown = false;
    cardsHidden = false;
    allIn = false;
    loadScreen(102);
    menuOpen = false;
    userMenuOpen = false;
  }

  /**
   * Table keys for both offline and online play: end of game, sit-in, starting and finishing
   * hands, the numbered actions, bet entry and the in-game menu.
   */
  private void handleGameKey(int key)
  {
    int i = getGameAction(key);
    // After the game is over any key saves and returns to the menu; a player with no chips saves 0
    // as the score.
    if(playerBusted)
    {
        if(chips[mySeat]==0) gameData.saveGame(0, chips, 0, 0);
        else gameData.saveGame(chips[0], chips, 0, 0);
        menuCursor = 0;
        inputMode = 0;
        gameVariant = 0;
        gameStage = 0;
        loadScreen(12);
        return;
    }
    // Online, key '1' with enough chips asks to sit in (2002) once; rebuyRequested stops a repeat
    // until a hand ends or the request fails.
    if(screenId == 91 && key == '1' && !cardsHidden && !rebuyRequested && chips[mySeat] >= minBet ){
        actionMenuCount=0;
        if( screenId==91 ){
          network.sendQuery("q=2002|" + requestPrefix + sessionKey + "|");
          rebuyRequested=true;
          sendRequest(2002);
        }
    }

    if( !menuOpen && !userMenuOpen )
    {
        // Offline, keys wait for the deal and the action pause to end; online they are always
        // taken.
        if( actionReady && delayTicks == 0 || screenId==91 )
        {
          // Any key closes the range note.
          if ( betMode == 2 )
          {
            betMode = 0;
            return;
          }
          else if ( betMode == 0 )
          {
            // A finished hand: online any key resets for the next one; offline the game ends when
            // the player is below minBet or only one seat has chips, and otherwise a new hand is
            // dealt.
            if(awaitingDecision && !showdownPhase)
            {
              if(canBet || screenId==90)
              {
                if( screenId==91 ){
                  resetHand();
                  return;
                }
                if( chips[mySeat] < minBet )
                {
                  playerBusted=true; return;
                }
                if( screenId==90 ){
                  int active = 0;
                  for(int j=0; j<8; j++)
                  {
                      if(chips[j]!=0) active++;
                  }
                  if(active <=1){ playerBusted=true;  return; }
                  startGame();
                  return;
                }
              }
            }
            else if(showdownPhase)
            {
                // Offline the showdown is paid on this key, and awaitingDecision stays set so the
                // next key deals a new hand.
                if( screenId== 90  ){
                    endHandShowdown();
                    showdownPhase = false;
                  return;
                }
                // Online the server has already paid in its 2005 event, so the key only clears the
                // table.
                if( screenId== 91  ){
                    awaitingDecision = false;
                    showdownPhase = false;
                    resetHand();
                    return;
                }
            }
            else
            {
                // ±23 or ±21 opens the in-game menu instead of acting.
                if ( key == 23 || key == -23 || key == 21 || key == -21 )
                {
                    if( screenId== 90 ){
                      menuOpen = true;
                      menuCursor = 0;
                    }else{
                      userMenuOpen = true;
                      menuCursor = 0;
                    }
                    repaint(); return;
                }
                // Action keys need a live game and no request in progress; online canBet must also
                // hold.
                if(!playerBusted && !requestRunning && (canBet && screenId==91 || screenId==90))
                {
                if ( ( key == '1' ) )
                {
                    // Offline key '1' starts the dealt hand: blinds are posted, the turn moves
                    // past the big blind and the cards are animated.
                    if(gameStage == 1){
                      gameStage = 3;
                      if( screenId==90  ){
                        streetIndex = 1;
                        postBlinds();
                        bettingPending = true;
                        nextActiveSeat();
                        startDealAnimation();
                        delayTicks = 6;
                        actionMenuCount = 0;
                        canAct=true;
                        return;
                      }
                      // Online after a sit-in request, key '1' only clears the table state; the
                      // hand starts with the server's 2004 event.
                      if(rebuyRequested){
                          playerBusted = false;
                          delayTicks = 0;
                          handResult = 0;
                          actionMenuCount = 0;
                          betMode = 0;
                          betDigits = 0;
                          frameTick = 0;
                          gameStage = 0;
                          betAmount = 0;
                          streetIndex = 1;
                          gameStage = 1;
                          menuOpen = false;
                          showdownPhase = false;
                          awaitingDecision = false;
                          bettingPending = false;
                          actionReady = true;
                          for(int k = 0; k<8; k++) seatMarkers[k] = -1;
                          streetIndex = 1;
                          return;
                      }
                    }
                    else if(gameStage == 3 && activeSeat == mySeat && delayTicks == 0)
                    {
                        // Key '1' picks the first menu entry: check when the options start with
                        // check (4), raise with three entries led by raise, and call otherwise.
                        if(actionOptions[0] == 4)
                        {
                            actionMenuCount = 0;
                            if( screenId==91 && !allIn && countdown!=0  && !actionSent ){
                                actionSent=true;
                                network.sendQuery( "q=2003|" +  requestPrefix + sessionKey +  "|" + 4 + "|");
                                sendRequest(2003);
                            }
                            if( screenId==90  ||  ( screenId==91  && !errorShown ) ){
                              countdown = -1;
                              if(screenId==90) submitAction(4);
                              else actionPending=false;
                              actionMenuCount = 0;
                            }
                        }
                        else if (actionMenuCount == 3)
                        {
                          actionMenuCount = 0;
                          // Fixed-limit variants (1 and 4) raise by the fixed step with code 1;
                          // the others open the amount entry (betMode 1).
                          if(gameVariant != 1 && gameVariant != 4)
                          {
                            betDigits = 0;
                            betAmount = 0;
                            betMode = 1;
                          }else{
                             if( screenId==91 && !allIn && countdown!=0  && !actionSent ){
                                 actionSent=true;
                                 network.sendQuery( "q=2003|" +  requestPrefix + sessionKey +  "|" + 1 + "|");
                                 sendRequest(2003);
                             }
                             if( screenId==90  ||  ( screenId==91  && !errorShown ) ){
                               countdown = -1;
                               if(screenId==90) submitAction(1);
                               else actionPending=false;
                               actionMenuCount = 0;
                             }
                          }
                        }
                        else{
                            actionMenuCount = 0;
                            if( screenId==91 && !allIn && countdown!=0   && !actionSent ){
                               actionSent=true;
                               network.sendQuery( "q=2003|" +  requestPrefix + sessionKey +  "|" + 0 + "|");
                               sendRequest(2003);
                            }
                            if( screenId==90  ||  ( screenId==91  && !errorShown ) ){
                              countdown = -1;
                              if(screenId==90) submitAction(0);
                              else actionPending=false;
                              actionMenuCount = 0;
                            }
                        }
                        playTrack(3);
                        return;
                    }
                }
                else if ( key == '2'  )
                {
                    if ( gameStage == 3 &&  activeSeat == mySeat && delayTicks == 0 )
                    {
                      // Key '2': with two entries the second is fold (3); with check first it is
                      // bet; otherwise, among raise, call and fold, it is call.
                      if (actionMenuCount == 2)
                      {
                          actionMenuCount = 0;
                          if( screenId==91 && !allIn && countdown!=0   && !actionSent ){
                             actionSent=true;
                             network.sendQuery( "q=2003|" +  requestPrefix + sessionKey +  "|" + 3 + "|");
                             sendRequest(2003);
                          }
                          if( screenId==90  ||  ( screenId==91  && !errorShown ) ){
                            countdown = -1;
                            if(screenId==90) submitAction(3);
                            else actionPending=false;
                            actionMenuCount = 0;
                          }
                      }
                      else if(actionOptions[0] == 4)
                      {
                        // Fixed-limit variants bet the fixed step with code 2; others open the bet
                        // entry (betMode 3).
                        if(gameVariant != 1 && gameVariant != 4)
                        {
                          betDigits = 0;
                          betAmount = 0;
                          betMode = 3;
                        }
                        else{
                           actionMenuCount = 0;
                           if( screenId==91 && !allIn && countdown!=0   && !actionSent ){
                             actionSent=true;
                             network.sendQuery( "q=2003|" +  requestPrefix + sessionKey +  "|" + 2 + "|");
                             sendRequest(2003);
                           }
                           if( screenId==90  ||  ( screenId==91  && !errorShown ) ){
                             countdown = -1;
                             if(screenId==90) submitAction(2);
                             else actionPending=false;
                             actionMenuCount = 0;
                           }
                        }
                      }
                      else{
                          actionMenuCount = 0;
                          if( screenId==91 && !allIn && countdown!=0   && !actionSent ){
                             actionSent=true;
                             network.sendQuery( "q=2003|" +  requestPrefix + sessionKey +  "|" + 0 + "|");
                             sendRequest(2003);
                          }
                          if( screenId==90  ||  ( screenId==91  && !errorShown ) ){
                            countdown = -1;
                            if(screenId==90) submitAction(0);
                            else actionPending=false;
                            actionMenuCount = 0;
                          }
                      }
                      playTrack(3);
                      return;
                    }
                }
                else if ( key == '3'  )
                {
                    // Key '3' exists only with three entries, where it is fold.
                    if ( gameStage == 3 && activeSeat == mySeat && delayTicks == 0 && actionMenuCount == 3 )
                    {
                          actionMenuCount = 0;
                          if( screenId==91 && !allIn && countdown!=0   && !actionSent ){
                             actionSent=true;
                             network.sendQuery( "q=2003|" +  requestPrefix + sessionKey +  "|" + 3 + "|");
                             sendRequest(2003);
                          }
                          if( screenId==90  ||  ( screenId==91  && !errorShown ) ){
                            countdown = -1;
                            if(screenId==90) submitAction(3);
                            else actionPending=false;
                            actionMenuCount = 0;
                          }
                    }
                    playTrack(3);
                    return;
                }
                }
            }
        }
        else
        {
          // Entry mode: betMode 1 (raise) or 3 (bet) takes digits, confirm and clear; any other
          // mode is reset and the key dropped.
          if (betMode != 1 && betMode != 3)
          {
            betMode = 0;
            return;
          }
          if ( ( key == 23 || key == -23 || key == 21 || key == -21 ) && !requestRunning )
          {
            if ( betMode == 1 )
            {
              // Outside pot limit (variants 2 and 5), the stack must cover the call plus the
              // raise, and the raise must be at least minBet before street 2 and bigRaise after.
              // Entry opens only in variants whose minBet is 6 or 50, so amounts stay above the
              // codes 0..4 that submitAction treats as actions.
              if ( gameVariant != 2 && gameVariant != 5 )
                {
                  if ( chips[activeSeat ] >= betAmount+(currentBet-roundBets[activeSeat])  &&  betAmount >= (streetIndex < 2 ? minBet : bigRaise) )
                  {
                      betMode = 0;
                      actionMenuCount = 0;
                      if( screenId==91 && !allIn && countdown != 0 && !actionSent ){
                         actionSent=true;
                         network.sendQuery( "q=2003|" +  requestPrefix + sessionKey +  "|" + betAmount + "|");
                         sendRequest(2003);
                      }
                      if( screenId==90  ||  ( screenId==91  && !errorShown ) ){
                        countdown = -1;
                      if(screenId==90) submitAction(betAmount);
                      else actionPending=false;
                      betMode = 0;
                      actionMenuCount = 0;
                      }
                      playTrack(3);
                      return;
                    }
                    betMode = 2;
                    betDigits = 0;
                    betAmount = 0;
                    return;
              }
                // Pot limit also caps a raise at the pot plus the call: a pot of 40 with 6 to call
                // allows up to 46.
                if ( chips[activeSeat ] >= betAmount+(currentBet-roundBets[activeSeat]) && betAmount <= pot+(currentBet- roundBets[activeSeat]) && betAmount >= (streetIndex < 2 ? minBet : bigRaise) )
                {
                    betMode = 0;
                    actionMenuCount = 0;
                      if( screenId==91 && !allIn && countdown != 0 && !actionSent ){
                         actionSent=true;
                         network.sendQuery( "q=2003|" +  requestPrefix + sessionKey +  "|" + betAmount + "|");
                         sendRequest(2003);
                      }
                      if( screenId==90  ||  ( screenId==91  && !errorShown ) ){
                        countdown = -1;
                      if(screenId==90) submitAction(betAmount);
                      else actionPending=false;
                      betMode = 0;
                      actionMenuCount = 0;
                      }
                      playTrack(3);
                      return;
                }
                  // A failed check clears the amount and shows the range note (betMode 2).
                  betDigits = 0;
                  betAmount = 0;
                  betMode = 2;
                  return;
            }
              // Bets are sent as negative amounts so that applyAction can tell them from raises.
              if ( gameVariant != 2 && gameVariant != 5 )
                {
                  if ( chips[activeSeat ] >= betAmount  && betAmount >= (streetIndex < 2 ? minBet : bigRaise) )
                  {
                      betMode = 0;
                      actionMenuCount = 0;
                      if( screenId==91 && !allIn && countdown != 0 && !actionSent ){
                         actionSent=true;
                         network.sendQuery( "q=2003|" +  requestPrefix + sessionKey +  "|" + -betAmount + "|");
                         sendRequest(2003);
                      }
                      if( screenId==90  ||  ( screenId==91  && !errorShown ) ){
                        countdown = -1;
                      if(screenId==90) submitAction(-betAmount);
                      else actionPending=false;
                      betMode = 0;
                      actionMenuCount = 0;
                      }
                      playTrack(3);
                      return;
                    }
                    betMode = 2;
                    betDigits = 0;
                    betAmount = 0;
                    return;
              }
                // In pot limit a bet may not exceed the pot.
                if ( chips[activeSeat ] >= betAmount  && betAmount <= pot && betAmount >= (streetIndex < 2 ? minBet : bigRaise) )
                {
                    betMode = 0;
                    actionMenuCount = 0;
                      if( screenId==91 && !allIn && countdown != 0 && !actionSent ){
                         actionSent=true;
                         network.sendQuery( "q=2003|" +  requestPrefix + sessionKey +  "|" + -betAmount + "|");
                         sendRequest(2003);
                      }
                      if( screenId==90  ||  ( screenId==91  && !errorShown ) ){
                        countdown = -1;
                        if(screenId==90) submitAction(-betAmount);
                        else actionPending=false;
                        betMode = 0;
                        actionMenuCount = 0;
                      }
                      playTrack(3);
                      return;
                }
                  betDigits = 0;
                  betAmount = 0;
                  betMode = 2;
                  return;
          }
            if (  ( key == 22 || key == -22 ) && !requestRunning )
            {
              betMode = 0;
              betDigits = 0;
              betAmount = 0;
              return;
            }
            // Each digit appends to the amount, which is then cut to what the rules allow, so the
            // box shows a playable amount.
            if ( (( key == '1' ) || (  key == '2' ) || ( key == '3' ) || (key == '4'  ) || (key == '5'  ) || (  key == '6' ) || ( key == '7' ) ||( key == '8' ) ||(key == '9' ) || (key == '0'  )) && betDigits <= 5 )
            {
              betAmount = betAmount * 10 + digitValue(key);
              betDigits++;
              if(betAmount == 0) betDigits = 0;
              if ( gameVariant != 2 && gameVariant != 5 )
              {
                if(betMode == 1)
                {
                  // A raise larger than the stack minus the call is cut: a stack of 100 with 20 to
                  // call and 150 typed gives 80.
                  if(betAmount >= (streetIndex < 2 ? minBet : bigRaise) && (betAmount + (currentBet- roundBets[mySeat])) > chips[mySeat])
                  {
                    betAmount = chips[mySeat]-(currentBet- roundBets[mySeat]);
                    return;
                  }
                }
                else if(betAmount >= (streetIndex < 2 ? minBet : bigRaise) && betAmount > chips[mySeat])
                {
                  betAmount = chips[mySeat];
                  return;
                }
              }
              else
              {
                if(betMode == 1)
                {
                  // A pot-limit raise above the pot plus the call falls back to the pot and then
                  // to what the stack allows.
                  if ( betAmount > pot+(currentBet- roundBets[mySeat] ) )
                  {
                      betAmount = pot;
                      if ( chips[mySeat ] < betAmount+(currentBet- roundBets[mySeat]) )
                      {
                         betAmount = chips[activeSeat]-(currentBet- roundBets[mySeat]);
                      }
                      if ( betAmount > chips[mySeat] )
                      {
                        betAmount = chips[mySeat];
                        return;
                      }
                    }
                }
                else
                {
                  // A pot-limit bet is capped at the pot minus the amount to call.
                  if ( betAmount > pot-(currentBet- roundBets[activeSeat] ) )
                  {
                    betAmount = pot-(currentBet- roundBets[activeSeat]);
                    return;
                  }
                }
              }
            }
        }
      }
    }
    else
    {
      // In-game menu: ±22 closes it.
      if (  ( key == 22 ) || ( key == -22 ) )
      {
          if( screenId== 90 ){
            menuOpen = false;
            return;
          }
          menuOpen = false;
          userMenuOpen = false;
          repaint();
          return;
      }
      // Up and down wrap over 3 items offline and 5 online.
      if ( i == Canvas.UP  || (key == '2' ) )
      {
        if(--menuCursor < 0 ){
            if(screenId== 90 ) menuCursor =2;
            else menuCursor = 4;
        }
        repaint();
        return;
      }
      if ( i == Canvas.DOWN || ( key == '8'  ) )
      {
        int maxMenu;
        if(screenId== 90 ) maxMenu =2;
        else maxMenu = 4;
        if(++menuCursor > maxMenu )
             menuCursor = 0;
        repaint();
        return;
      }
      if (  key == '5' || i == Canvas.FIRE || key == 23 || key == -23 || key == 21 || key == -21 )
      {
          // Main Menu: offline the pot goes to a random other seat still in the hand, the game is
          // saved and the menu opens; online the table is left. The random pick needs at least one
          // other seat in the hand.
          if(menuCursor == 0)
          {
            if(screenId== 90)
            {
              int randomIndex;
              do{
              randomIndex=Math.abs(random.nextInt()%8);
              }while(!seatInHand[randomIndex] || randomIndex ==mySeat);
              chips[randomIndex]+=pot;
              gameData.saveGame(chips[mySeat], chips, dealerSeat, gameVariant);
              menuCursor = 0;
              inputMode = 0;
              gameVariant = 0;
              gameStage = 0;
              loadScreen(12);
              return;
            }
            resetToMenu();
            return;
          }
          // The Sound item is at 1 offline and at 3 online.
          if( screenId== 90 ? menuCursor == 1 : menuCursor == 3)
          {
            toggleSound();
            return;
          }
          // User Details (online item 1) opens the seat picker.
          if( menuCursor == 1 )
          {
            loadScreen(93);
            return;
          }
          // Messages (online item 2) shows the chat box.
          if(menuCursor == 2 && screenId== 91 )
          {
            midlet.composeMode=0;
            screenId= 92;
            repaint();
            return;
          }
          // Exit: offline saves first, then the exit splash ends the midlet.
          if( screenId != 91){
            gameData.saveGame(chips[mySeat], chips, dealerSeat, gameVariant);
          }
          loadScreen(20);
      }
    }
  }

  /**
   * Starts the 16-step deal animation that the tick drives (2 cards × 8 seats). actionReady stays
   * false until the cards are out.
   */
  private void startDealAnimation()
  {
    actionReady = false;
    slideX = 0;
    slideY = 0;
    dealProgress = 16;
    animPhase = 1;
  }

  /**
   * Decodes the text as UTF-8 and cuts it into pieces of 30 characters, the last one ending with a
   * newline: a 65-character text gives 30, 30 and 5 characters.
   */
  private Vector wrapMessage(String text)
  {
    Vector lines = new Vector();
    String decoded = decodeUtf8(text);
    Vector chunks = new Vector();
    int length = decoded.length();
    for (int i = 0; i < length; i += 30)
    {
      if (i + 30 < length)
      {
        chunks.addElement(decoded.substring(i, i + 30));
      }
      else
      {
        chunks.addElement(decoded.substring(i, length) + "\n");
      }
    }
    int size = chunks.size();
    // Copies the pieces as Strings into the returned Vector.
    for (int i = 0; i < size; i++)
    {
      lines.addElement(chunks.elementAt(i).toString());
    }
    return lines;
  }

  /**
   * Makes text fit in a |-separated query: tab, newline, carriage return and backslash become
   * two-character escapes, '|' becomes 'l' and ';' becomes ':'. unescapeField reverses only the
   * escapes.
   */
  public static String escapeField(String text)
  {
    int length = text.length();
    String result = "";
    for (int i = 0; i < length; i++)
    {
      if (text.charAt(i) == '\t') result = result + "\\t";
      else if (text.charAt(i) == '\n') result = result + "\\n";
      else if (text.charAt(i) == '\r') result = result + "\\r";
      else if (text.charAt(i) == '\\') result = result + "\\\\";
      else if (text.charAt(i) == '|') result = result + "l";
      else if (text.charAt(i) == ';') result = result + ":";
      else result = result + text.charAt(i);
    }
    return result;
  }

  /**
   * Turns \t, \n, \r and \\ back into single characters. The loop steps two chars at a time, and
   * for a plain char i-- makes the net step one: a, backslash, n, b gives a, newline, b.
   */
  private static String unescapeField(String text)
  {
    int length = text.length();
    String result = "";
    for (int i = 0; i < length; i++, i++)
    {
      if (text.startsWith("\\t", i)) result = result + '\t';
      else if (text.startsWith("\\n", i)) result = result + '\n';
      else if (text.startsWith("\\r", i)) result = result + '\r';
      else if (text.startsWith("\\\\", i)) result = result + '\\';
      else
      {
        result = result + text.charAt(i);
        i--;
      }
    }
    return result;
  }

  /**
   * Decodes UTF-8 by hand: each char of text is taken as one byte, a lead byte below 224 starts a
   * two-byte sequence and any other byte of 128 or more a three-byte one.
   */
  private static String decodeUtf8(String text)
  {
    int length = text.length();
    char[] chars = new char[length];
    int count = 0;
    byte[] bytes = text.getBytes();
    for (int i = 0; i < length; i++)
    {
      int ch;
      if ((ch = bytes[i] & 0xff) >= 128)
      {
        if (ch < 224)
        {
          i++;
          // Two bytes: five bits from the lead and six from the next, so C3 A9 gives (3 << 6) |
          // 0x29 = 0xE9.
          ch = (ch & 0x1f) << 6 | bytes[i] & 0x3f;
        }
        else
        {
          i++;
          int high = (ch & 0xf) << 12 | (bytes[i] & 0x3f) << 6;
          i++;
          // skip byte-order marks
          if ((ch = high | bytes[i] & 0x3f) == 65279)
          {
            continue;
          }
        }
      }
      chars[count++] = (char) ch;
    }
    return new String(chars, 0, count);
  }

  /**
   * Waits on the calling thread for the reply to a query already sent with this code, then applies
   * it to the game state. Code 200 is the poll: it returns at once when nothing has arrived, and
   * otherwise carries a table event in fields[2].
   */
  public final void sendRequest(int code)
  {
    waitingServer = true;
    // Only queries up to 1999 other than the poll set requestRunning; table actions (2000 and up)
    // do not block the action keys.
    if (code != 200 && code <= 1999)
    {
      requestRunning = true;
    }
    repaint();
    serviceRepaints();
    errorMessage = "";
    errorFatal = false;
    int attempts = 0;
    int status = 0;
    // No reply is read until the client reports ready, checked every 2 s.
    while (!network.ready)
    {
      try
      {
        Thread.sleep(2000L);
      } catch (Exception e) {}
      System.gc();
    }
    // responseStatus above 0 means an answer arrived, 0 or less still waiting, and -1 a failure
    // whose message comes from lastError.
    while (network.responseStatus(code) <= 0)
    {
      status = network.responseStatus(code);
      if (network.responseStatus(code) == -1)
      {
        errorMessage = network.lastError();
        errorFatal = true;
        status = 1;
        break;
      }
      // A poll with nothing new sets errorFatal only to skip the parsing below; status stays 0, so
      // no error is shown.
      if (code == 200)
      {
        errorFatal = true;
        break;
      }
      try
      {
        Thread.sleep(2000L);
      } catch (Exception e) {}
      // After 21 waits of 2 s, about 42 s, the request is given up.
      if (++attempts > 20)
      {
        errorMessage = "No response from server.";
        errorFatal = true;
        status = 1;
        break;
      }
    }
    if (!errorFatal)
    {
      try
      {
        String[] fields;
        // fields[0] must echo the code; otherwise the reply is rejected as wrong data.
        if (Integer.parseInt((fields = NetworkClient.responseFields(code))[0]) == code)
        {
          if (fields[0].equals("200"))
          {
            // 2001 event, a player sat down: fields[3] name, [4] stack, [5] avatar and [6] seat.
            if (fields[2].equals("2001"))
            {
              int seat = Integer.parseInt(fields[6]);
              playerNames[seat] = fields[3];
              if (playerNames[seat].length() > 6)
              {
                playerNames[seat] = "player";
              }
              chips[seat] = Integer.parseInt(fields[4]);
              seatAvatars[seat] = Integer.parseInt(fields[5]);
            }
            else if (fields[2].equals("2002"))
            {
              // 2002 event: the seat in fields[3] joins the next hand.
              int seat = Integer.parseInt(fields[3]);
              seatInHand[seat] = true;
            }
            else if (fields[2].equals("2003"))
            {
              // 2003 event, an action: fields[3] is only checked to be a number and fields[4] is
              // applied through submitAction, after which actionSent is free for the next turn.
              Integer.parseInt(fields[3]);
              submitAction(Integer.parseInt(fields[4]));
              actionSent = false;
            }
            else if (fields[2].equals("2004"))
            {
              // 2004 event, a hand starts: fields[5] is the dealer and fields[6..13] one in-hand
              // flag per seat. Then the player's own cards are fetched with 2006.
              actionMenuCount = 0;
              dealerSeat = Short.parseShort(fields[5]);
              for (int i = 0; i < 8; i++)
              {
                if (Integer.parseInt(fields[6 + i]) == 1)
                {
                  seatInHand[i] = true;
                }
                else
                {
                  seatInHand[i] = false;
                }
              }
              int tries = 0;
              do
              {
                tries++;
                network.sendQuery("q=2006|" + requestPrefix + sessionKey + "|");
                sendRequest(2006);
                // Two equal hole cards cannot come from one deck, so the fetch is tried at most
                // twice; if it still fails the player leaves the table.
                if (holeCards[mySeat][0] == holeCards[mySeat][1])
                {
                  errorShown = true;
                }
              } while (errorShown && tries <= 1);
              if (errorShown)
              {
                resetToMenu();
              }
              else
              {
                // Same start as offline key '1': blinds, the turn after the big blind and the deal
                // animation.
                gameStage = 3;
                postBlinds();
                bettingPending = true;
                nextActiveSeat();
                startDealAnimation();
                delayTicks = 6;
                handStarted = true;
              }
            }
            else if (fields[2].equals("2005"))
            {
              // 2005 event, the hand ended: three fields per seat from fields[3], payout and two
              // hole cards, then fields[27] the hand text, [28] the result (1 folds, 2 or 3
              // showdown) and [29] the new session key.
              pendingPayouts = new int[8];
              for (int i = 0; i < 8; i++)
              {
                pendingPayouts[i] = Integer.parseInt(fields[3 + i * 3]);
                holeCards[i][0] = Short.parseShort(fields[4 + i * 3]);
                holeCards[i][1] = Short.parseShort(fields[5 + i * 3]);
              }
              handRankText = fields[27];
              short result = Short.parseShort(fields[28]);
              sessionKey = fields[29];
              if (result == 1)
              {
                awaitingDecision = true;
                endHandByFold();
                delayTicks = 0;
                actionReady = true;
              }
              if (result == 2 || result == 3)
              {
                endHandShowdown();
                delayTicks = 0;
                actionReady = true;
                for (int f = 0; f < 8; f++)
                {
                  for (int q = 0; q < 8; q++)
                  {
                    seatMarkers[q] = -1;
                    if (pendingPayouts[q] != 0)
                    {
                      seatMarkers[q] = -2;
                    }
                  }
                }
                awaitingDecision = true;
                showdownPhase = true;
              }
              // Polling restarts with the new session key so later polls belong to the next hand.
              idleTicks = 0;
              network.stopPolling();
              NetworkClient.resetQueue();
              network.setTable(1);
              NetworkClient.startWorker();
              network.startPolling("q=200|" + requestPrefix + sessionKey + "|", 10);
              cardsHidden = false;
              rebuyRequested = false;
            }
            else if (fields[2].equals("2006"))
            {
              // 2006 event, a board card: street 0 brings the three flop cards in fields[4..6],
              // street 1 the turn into communityCards[3] and street 2 the river into [4]; the
              // street then advances.
              int street = Integer.parseInt(fields[3]);
              if (street == 0)
              {
                for (int i = 0; i < 3; i++)
                {
                  communityCards[i] = Short.parseShort(fields[4 + i]);
                }
              }
              else
              {
                communityCards[street + 2] = Short.parseShort(fields[4]);
              }
              delayTicks = 6;
              advanceStreet();
            }
            else if (fields[2].equals("2007"))
            {
              // 2007 event: a seat left and is emptied; when it is the player's seat, the table is
              // left.
              int seat = Integer.parseInt(fields[3]);
              playerNames[seat] = "";
              chips[seat] = 0;
              seatAvatars[seat] = -99;
              seatInHand[seat] = false;
              if (seat == mySeat)
              {
                resetToMenu();
              }
            }
            else if (fields[2].equals("205"))
            {
              // 205 event, a chat message: it goes into the first free slot; when all ten are
              // used, slots shift down, the oldest is dropped and the new message takes slot 9.
              int slot = 0;
              while (slot < 10)
              {
                if (!messageSenders[slot].equals(""))
                {
                  if (slot == 9)
                  {
                    for (int shift = 0; shift < 10; shift++)
                    {
                      if (shift == 9)
                      {
                        messageSenders[shift] = fields[3];
                        if (messageSenders[slot].length() > 6)
                        {
                          messageSenders[slot] = "player";
                        }
                        messageLists[shift] = wrapMessage(unescapeField(fields[4]));
                      }
                      else
                      {
                        messageSenders[shift] = messageSenders[shift + 1];
                        messageLists[shift] = messageLists[shift + 1];
                      }
                    }
                  }
                  slot++;
                  continue;
                }
                messageSenders[slot] = fields[3];
                if (messageSenders[slot].length() > 6)
                {
                  messageSenders[slot] = "player";
                }
                messageLists[slot] = wrapMessage(unescapeField(fields[4]));
                break;
              }
              // Unless the player is typing a reply (composeMode 1), the message box opens at
              // once.
              if (midlet.composeMode != 1)
              {
                midlet.composeMode = 0;
                showMessageBox();
              }
            }
          }
          else if (fields[1].equals("200"))
          {
            // Other codes: fields[1] "200" means success; 101, 102 and 205 carry no data.
            if (!fields[0].equals("101") && !fields[0].equals("102") && !fields[0].equals("205"))
            {
              // 1001: bank roll in fields[2].
              if (fields[0].equals("1001"))
              {
                bankRoll = Integer.parseInt(fields[2]);
              }
              else if (!fields[0].equals("1002") && !fields[0].equals("1009"))
              {
                if (!fields[0].equals("1003") && !fields[0].equals("1004") && !fields[0].equals("2003"))
                {
                  // 1005: buddy count in fields[2], then name, online value and code for each
                  // buddy, three fields apiece.
                  if (fields[0].equals("1005"))
                  {
                    tableCount = Integer.parseInt(fields[2]);
                    tableNameList = new String[tableCount];
                    tableOnline = new int[tableCount];
                    tableCodes = new String[tableCount];
                    for (int i = 0; i < tableCount; i++)
                    {
                      tableNameList[i] = fields[3 + i * 3];
                      if (tableNameList[i].length() > 6)
                      {
                        tableNameList[i] = "player";
                      }
                      tableOnline[i] = Integer.parseInt(fields[4 + i * 3]);
                      tableCodes[i] = fields[5 + i * 3];
                    }
                  }
                  else if (fields[0].equals("1006"))
                  {
                    // 1006: the removed buddy's row is closed up by moving later rows back one,
                    // and tableCount drops by one. With three rows and row 0 removed, rows 1 and 2
                    // become 0 and 1.
                    for (int index = selectedTable; index < tableCount; index++)
                    {
                      if (index + 1 < tableCount)
                      {
                        tableNameList[index] = tableNameList[index + 1];
                        if (tableNameList[index].length() > 6)
                        {
                          tableNameList[index] = "player";
                        }
                        tableOnline[index] = tableOnline[index + 1];
                        tableCodes[index] = tableCodes[index + 1];
                      }
                      else
                      {
                        tableNameList[index] = "";
                        tableOnline[index] = 0;
                        tableCount--;
                      }
                    }
                    // Keeps the highlight inside the shorter list.
                    if (tableRow >= tableCount && tableCount > 0)
                    {
                      tableRow = tableCount - 1;
                    }
                  }
                  else if (fields[0].equals("1007"))
                  {
                    // 1007: table count, then id and seated count per table, two fields each.
                    tableCount = Integer.parseInt(fields[2]);
                    tableIds = new int[tableCount];
                    tableSeated = new int[tableCount];
                    // Exactly 10 rows means another page may follow.
                    if (tableCount == 10)
                    {
                      noNextPage = false;
                    }
                    else
                    {
                      noNextPage = true;
                    }
                    for (int i = 0; i < tableCount; i++)
                    {
                      tableIds[i] = Integer.parseInt(fields[3 + i * 2]);
                      tableSeated[i] = Integer.parseInt(fields[4 + i * 2]);
                    }
                  }
                  else if (fields[0].equals("1008"))
                  {
                    rankings[0] = Integer.parseInt(fields[2]);
                    rankings[1] = Integer.parseInt(fields[3]);
                    rankings[2] = Integer.parseInt(fields[4]);
                  }
                  else if (fields[0].equals("2001"))
                  {
                    // 2001: joined: fields[2] session key, [3] table id, then avatar, name and
                    // stack per seat (three fields from 4), and fields[28] the player's seat.
                    sessionKey = fields[2];
                    currentTableId = Integer.parseInt(fields[3]);
                    network.setTable(currentTableId);
                    seatAvatars = new int[]{-99, -99, -99, -99, -99, -99, -99, -99};
                    int index = 0;
                    try
                    {
                      for (; index < 10; index++)
                      {
                        messageSenders[index] = "";
                        if (!messageLists[index].isEmpty())
                        {
                          messageLists[index].removeAllElements();
                        }
                      }
                    } catch (Exception e) {}
                    playerNames = new String[8];
                    chips = new int[8];
                    for (int i = 0; i < 8; i++)
                    {
                      seatAvatars[i] = Integer.parseInt(fields[4 + i * 3]);
                      playerNames[i] = fields[5 + i * 3];
                      if (playerNames[i].length() > 6)
                      {
                        playerNames[i] = "player";
                      }
                      chips[i] = Integer.parseInt(fields[6 + i * 3]);
                    }
                    mySeat = Short.parseShort(fields[28]);
                  }
                  else if (fields[0].equals("2002"))
                  {
                    // 2002: sit-in accepted; the menu hides until the hand starts.
                    actionLabels = null;
                    actionMenuCount = 0;
                    handStarted = false;
                  }
                  else if (fields[0].equals("2006"))
                  {
                    // 2006: the player's two hole cards.
                    holeCards[mySeat][0] = Short.parseShort(fields[2]);
                    holeCards[mySeat][1] = Short.parseShort(fields[3]);
                  }
                }
              }
              else
              {
                // 1002 and 1009: profile with name, avatar, about text (UTF-8), bank roll and
                // buddy status in fields[2..6].
                playerName = fields[2];
                if (playerName.length() > 6)
                {
                  playerName = "player";
                }
                avatarIndex = Integer.parseInt(fields[3]);
                aboutMe = decodeUtf8(fields[4]);
                bankRoll = Integer.parseInt(fields[5]);
                userStatus = Integer.parseInt(fields[6]);
              }
            }
          }
          else
          {
            // A reply without success carries its error text in fields[2]; a refused sit-in puts
            // "1.Sit In" back.
            if (code == 2002)
            {
              rebuyRequested = false;
              actionMenuCount = 1;
              actionLabels = new String[]{"1.Sit In"};
            }
            errorMessage = fields[2];
            errorShown = true;
            repaint();
            serviceRepaints();
          }
        }
        else
        {
          if (code == 2002)
          {
            rebuyRequested = false;
            actionMenuCount = 1;
            actionLabels = new String[]{"1.Sit In"};
          }
          // A reply for another code than the one waited on.
          errorShown = true;
          errorMessage = "Get wrong data.";
          repaint();
          serviceRepaints();
        }
      }
      catch (Exception e)
      {
        // Any parse failure, such as a missing field or a non-number, ends here.
        errorShown = true;
        errorMessage = "Invalid data.";
        repaint();
        serviceRepaints();
      }
    }
    else if (status == 1)
    {
      if (code == 2002)
      {
        rebuyRequested = false;
        actionMenuCount = 1;
        actionLabels = new String[]{"1.Sit In"};
      }
      // status 1 means a timeout or a client error, and errorShown follows errorFatal.
      errorShown = errorFatal;
      repaint();
      serviceRepaints();
    }
    // After a failed action or sit-in, actionSent is cleared so the player can try again.
    if ((errorFatal || errorShown) && (code == 2003 || code == 2002))
    {
      actionSent = false;
    }
    // Cleared only at the end, so the timer does not poll while this reply is being applied.
    waitingServer = false;
    requestRunning = false;
  }

  /**
   * Turns evaluateHand's result into text; hand[0] is the category code, from 83 for a royal flush
   * down to below 60 for high card, and hand[1] the rank or card that goes with it.
   */
  private String describeHand(short[] holes, short[] board)
  {
    String text = "";
    short[] hand = evaluateHand(holes, board);
    for (int i = 0; i < 8; i++)
    {
      short kind;
      if ((kind = hand[0]) == 83)
      {
        text = "Royal Flush";
      }
      else if (kind == 82)
      {
        // Straight-flush, flush and straight values are card indexes (rank × 4 + suit), so
        // dividing by 4 gives the rank.
        text = "Straight Flush with " + rankName(hand[1] / 4);
      }
      else if (kind == 81)
      {
        text = "Four Of A Kind of " + rankName(hand[1]);
      }
      else if (kind == 80)
      {
        text = rankName(hand[1]) + " Full of " + rankName(hand[2]);
      }
      else if (kind >= 76)
      {
        text = "Flush High Card " + rankName(hand[1] / 4);
      }
      else if (kind == 75)
      {
        text = "Straight High Card " + rankName(hand[1] / 4);
      }
      else if (kind == 74)
      {
        text = "Three Of A Kind of " + rankName(hand[1]);
      }
      else if (kind >= 61)
      {
        // Two pair is coded 61 + the higher pair's rank, so hand[0] - 61 names the higher pair and
        // hand[1] the lower.
        text = "Two Pairs of " + rankName(hand[0] - 61) + " and " + rankName(hand[1]);
      }
      else if (kind == 60)
      {
        text = "Pair of " + rankName(hand[1]);
      }
      else
      {
        // High card: hand[0] is the top card's index (0..51), below the pair code 60.
        text = "High card of " + rankName(kind / 4);
      }
    }
    return text;
  }

  /**
   * Rank 0 is "2", 8 is "T" and 12 is "A"; a negative rank gives "".
   */
  private static String rankName(int rank)
  {
    String name = "";
    if (rank > -1)
    {
      name = rank == 12 ? "A"
          : rank == 11 ? "K"
          : rank == 10 ? "Q"
          : rank == 9 ? "J"
          : rank == 8 ? "T"
          : rank == 7 ? "9"
          : rank == 6 ? "8"
          : rank == 5 ? "7" : rank == 4 ? "6" : rank == 3 ? "5" : rank == 2 ? "4" : rank == 1 ? "3" : "2";
    }
    return name;
  }

  /**
   * Draws 21 distinct cards from 0..51.
   */
  private static short[] shuffleDeck()
    {
      short[] deck=new short[21];
      for(int i=0;i<21;i++) deck[i]=-1;
      for(int i=0;i<21;i++)
      {
        short card=(short)Math.abs(random.nextInt()%52);
        for(int check=0;check<i;check++)
        {
          if(card==deck[check])
          {
            card=(short)Math.abs(random.nextInt()%52);
            // After a redraw, check -1 restarts the scan (the loop's ++ makes it 0), so the new
            // card is checked against every card already taken.
            check=-1;
          }
        }
        deck[i]=card;
      }
      return deck;
    }

    /**
     * Applies an action to activeSeat and moves the turn on. seatActed marks that the seat has
     * acted this street.
     */
    private void applyAction(int actionCode)
    {
      seatActed[activeSeat] = true;
      // Codes: 0 call, 1 fixed raise, 2 fixed bet, 3 fold, 4 check, 5 and above a raise by that
      // amount, below 0 a bet of the negated amount. Raise amounts show icon 1 and bets icon 2.
      if (actionCode >= 5)
      {
        seatMarkers[activeSeat] = 1;
      }
      else if (actionCode < 0)
      {
        seatMarkers[activeSeat] = 2;
      }
      else
      {
        seatMarkers[activeSeat] = actionCode;
      }
      for (int i = 0; i < 8; i++)
      {
        if (i != activeSeat)
        {
          seatMarkers[i] = -1;
        }
      }
      if (activeSeat == 0)
      {
        seatMarkers[7] = -1;
      }
      else
      {
        seatMarkers[activeSeat - 1] = -1;
      }
      if (actionCode != 2 && actionCode != 1 && actionCode < 5 && actionCode >= 0)
      {
        if (actionCode == 0)
        {
          callBet();
        }
        else if (actionCode == 3 || actionCode == 4)
        {
          applyFoldOrCheck(actionCode);
        }
      }
      else
      {
        raiseBet(actionCode);
      }
      // A fold leaves lastActionCode as it was, so the next seat still faces the last bet or
      // check.
      if (actionCode != 3)
      {
        lastActionCode = actionCode;
      }
      // The turn moves to the next seat still in the hand.
      nextActiveSeat();
    }

    /**
     * Clears the pot and street, moves the dealer to the next seat with chips and deals from a
     * fresh deck. Offline the five board cards are fixed here, before any street is shown.
     */
    private void dealNewHand()
    {
        lastAction[0] = 0;
        pot = 0;
        currentBet = 0;
        streetIndex = 1;
        lastAction[1] = -1;
        lastActionCode = -1;
        dealerSeat++;
        if(dealerSeat > 7) dealerSeat = 0;
        // Skips empty seats; the loop needs at least one seat with chips.
        while(chips[dealerSeat] == 0)
          {
          dealerSeat++;
            if(dealerSeat > 7)
            {
              dealerSeat = 0;
            }
        }
        // activeSeat starts at the dealer, and postBlinds moves it on.
        activeSeat = dealerSeat;
        deck=shuffleDeck();
        for(int seatIndex = 0; seatIndex < 8; seatIndex++)
        {
          // Only stacks above minBet take part; a stack equal to minBet sits the hand out.
          if(chips[seatIndex] > minBet)
          {
            seatInHand[seatIndex] = true;
          }
          else
          {
            seatInHand[seatIndex] = false;
          }
          seatActed[seatIndex] = false;
          seatAllIn[seatIndex] = false;
          holeCards[seatIndex][0] = deck[2 * seatIndex];
          holeCards[seatIndex][1] = deck[2 * seatIndex + 1];
          sidePots[seatIndex] = 0;
          roundBets[seatIndex] = 0;
          seatMarkers[seatIndex] = -1;
          if (seatIndex < 5)
          {
            communityCards[seatIndex] = deck[16 + seatIndex];
          }
        }
    }

    /**
     * A fold removes the seat from the hand; a check only marks it as acted. Both set the status
     * text.
     */
    private void applyFoldOrCheck(int actionCode)
    {
        if (actionCode == 3)
        {
          seatInHand[activeSeat] = false;
          seatActed[activeSeat] = true;
          statusMessage = playerNames[activeSeat] + " Fold";
          return;
        }
        if (actionCode == 4)
        {
          seatActed[activeSeat] = true;
          statusMessage = playerNames[activeSeat] + " Check";
        }
    }

      private boolean payPot(int mode)
      {
          if (mode == 1)
          {
              int index=0;
              while(index<8)
              {
                  seatMarkers[index]=-1;
                  if (seatInHand[index])
                  {
                    winnerSeat = (short)index;
                    seatMarkers[index] = -2;
                    break;
                  }
                  index++;
                }
            if(screenId==90) chips[winnerSeat] += pot;
            else for(int i=0; i<8; i++){
              chips[i] += pendingPayouts[i];
            }
              return false;
            }
            else{
              boolean draw = true;
              int winCount=0,lastPot=0;
              if(screenId==90) distributePot(seatAllIn);
            for (int f = 0; f < 8; f++)
            {
                chips[f] += pendingPayouts[f];
                if(pendingPayouts[f] != 0){
                  winCount++;
                  if(lastPot == 0) lastPot = pendingPayouts[f];
                  if(lastPot != 0 && lastPot != pendingPayouts[f] ){ draw=false; }
              }
            }
            if(winCount == 1) draw=false;
            if(draw==false)
            {
              short[][] rankings=rankAllHands(holeCards);
              for(int i=0; i<8; i++){
                if(rankings[i][0]==1){
                    winnerSeat=(short)i;
                }
              }
            }
            return draw;
        }
    }

  private void advanceStreet()
  {
    computeSidePots(roundBets, seatAllIn);
    streetIndex++;
    for(int seatIndex = 0; seatIndex < 8; seatIndex++)
    {
      seatActed[seatIndex] = false;
      roundBets[seatIndex] = 0;
      seatMarkers[seatIndex] = -1;
    }
    lastActionCode = -1;
    lastAction[0] = 0;
    lastAction[1] = -1;
    currentBet = 0;
    activeSeat =  dealerSeat;
    nextActiveSeat();
  }

  private void nextActiveSeat()
  {
    for (int i2 = 0; i2 < 8; i2++)
    {
      if (++activeSeat > 7)
      {
        activeSeat = 0;
      }
      if (seatInHand[activeSeat])
      {
        return;
      }
    }
  }

  private void postBlinds()
  {
    short seat= dealerSeat;
      do
      {
          if(++seat > 7)
          {
            seat=0;
          }
      }
      while(chips[seat] < minBet / 2 || !seatInHand[seat]);
      chips[seat] -= minBet / 2;
      totalBets[seat] += minBet / 2;
      roundBets[seat] += minBet / 2;
      lastAction[1] = seat;
    activeSeat = seat;
    seatMarkers[activeSeat] = 2;
    do
    {
        if(++seat > 7)
        {
          seat=0;
        }
    }  while(chips[seat] < minBet || !seatInHand[seat]);
      chips[seat] -= minBet;
      totalBets[seat] += minBet;
      roundBets[seat] += minBet;
      lastAction[1] = seat;
    activeSeat = seat;
    pot += minBet + minBet / 2;
    currentBet = minBet;
    lastActionCode = 1;
    seatMarkers[activeSeat] = 1;
      statusMessage = playerNames[activeSeat] + " RAISE $" + minBet;
      lastAction[0] = 2;
  }

  public final int pickBotAction(short botSeat, int botStyle, short[][] allHoleCards, int botChips, int lastActionCode, short[] lastAction, int amountToCall)
  {
    int choice;
    short[][] myRankings=rankAllHands(allHoleCards);
    int roll=Math.abs(random.nextInt() % 100);
    if(streetIndex==1)
    {
      if(myRankings[botSeat][1] >= 48)
      {
        if(roll >= 40) choice=1;
        else choice=0;
      }
      else
      {
        if(roll > 10) choice=0;
        else choice=3;
      }
    }
    else if(streetIndex==2)
    {
        if(myRankings[botSeat][1] >= 60)
        {
          if(roll >= 40) choice=1;
          else if(roll >= 5) choice=0;
          else choice=3;
      }
      else
      {
        if(roll >= 20) choice=0;
        else choice=3;
      }
    }
    else if(streetIndex==3)
    {
        if(botStyle==3)
        {
          if( myRankings[botSeat][0] == 1 ) choice=1;
          else choice=3;
      }
      else
      {
        if(myRankings[botSeat][1] >= 74)
        {
            if(roll >= 25) choice=1;
          else choice=0;
      }
      else if(myRankings[botSeat][1] <= 60 && (myRankings[botSeat][1] != 60 || myRankings[botSeat][2] < 8))
          {
               if(roll >= 65) choice=0;
          else choice=3;
        }
        else
        {
            if(roll >= 45) choice=1;
          else if(roll >= 10) choice=0;
          else choice=3;
        }
         }
      }
      else
      {
       if(myRankings[botSeat][0] == 1)
        {
           if(roll>=20) choice=1;
           else choice=0;
      }
       else{
          if(roll>=80) choice=0;
          else choice=3;
        }
    }
    int tip=Math.abs(random.nextInt() % 20);
    if(tip < 2 && botStyle>=2)
    {
        if(choice==1) choice=0;
      else if(choice==0 || choice==3) choice=1;
    }
    if(gameVariant>=2){
      if(choice==1){
         tip=Math.abs(random.nextInt() % 5);
           if(tip < 1 && (botChips-amountToCall) > 0 && amountToCall <= botChips/10){
             tip=Math.abs(random.nextInt() % 25);
             if(tip<1){
               choice=botChips;
             }else if(tip<6){
              if((botChips-amountToCall) > 100){
               choice=amountToCall+100;
              }
             }else{
               if(gameVariant==3){
                 if ( (botChips-amountToCall) > 1000 ) choice=(botChips-amountToCall)/50;
                 else if ( (botChips-amountToCall) > 500 ) choice=20;
                 else if ( (botChips-amountToCall) > 100 ) choice=10;
                 else choice=5;
               }else{
                 if(amountToCall>1000) choice=amountToCall/50;
                 else if(amountToCall>500) choice=20;
                 else if(amountToCall>100) choice=10;
                 else choice=5;
               }
             }
           }else{
             choice=0;
           }
         }
       }
    return adjustAction(botSeat,choice,lastActionCode,lastAction, botChips);
  }

  public final boolean isBettingRoundOver()
  {
      boolean betDone = true;
      for(int seat=0; seat<8; seat++)
      {
        if(roundBets[seat] != currentBet && seatInHand[seat] && !seatAllIn[seat])
        {
          betDone=false;
          break;
        }
        if(seatActed[seat] == false && seatInHand[seat] && streetIndex != 1)
        {
          betDone=false;
          break;
        }
      }
      int active=0;
      for(int i=0; i<8; i++)
      {
        if(seatInHand[i]) active++;
      }
      if(active < 2)
      {
        betDone = true;
      }
      return betDone;
  }

  public final short[] buildActionOptions(int lastActionCode, short[] lastAction, short seat)
    {
      short[] options = new short[3];
      int optInx=0;
      short count;
      if(lastActionCode!=4 && lastActionCode!=-1)
      {
          if((lastAction[0] < 4 || gameVariant!=1 && gameVariant!=4) && seat != lastAction[1] &&  ((chips[seat] >= (currentBet-roundBets[seat] + (streetIndex < 2 ? minBet : bigRaise)) && (gameVariant == 1 || gameVariant==4)
          || chips[seat] >= (currentBet-roundBets[seat] + 1) && gameVariant!=1 && gameVariant!=4)))
          {
            optInx=1;
            options[0]=1;
          }
          count=(short)(optInx+1);
          options[optInx]=0;
      }
      else
      {
        count=1;
        options[0]=4;
        if(chips[mySeat] >= (streetIndex < 2 ? minBet : bigRaise)) {
            count=2;
            options[1]=2;
        }
      }
      options[count]=3;
      if(count!=2) options[2]=-1;
      return options;
    }

    private short[] evaluateHand(short[] holes, short[] board)
    {
      int straightFlush = 0, quads = 0, flush = 0, straight = 0, trips = 0, twoPair = 0, pair = 0;
      int firstPairOpen = 1, secondPairOpen = 1;
      short high = 1, kicker = 1;
      short[] pockets = {holes[0], holes[1],board[0], board[1], board[2], board[3], board[4]};
      short[] cards = new short[52];
      short[] ranks = new short[13];
      short[] suits = new short[4];
      int straightCardFound = 0;
      for (short p = 0; p < 7; p++)
      {
        if (pockets[p] != -1)
        {
          cards[cardRank(pockets[p])]++;
          ranks[cardRank(pockets[p]) / 4]++;
          suits[pockets[p] / 13]++;
        }
      }
      for (short j = 51; j >= 0; j--)
      {
        if (j > 15 && cards[j] == 1 && cards[j - 4] == 1 && cards[j - 8] == 1 && cards[j - 12] == 1 && cards[j - 16] == 1)
        {
          straightFlush = 1;
        }
        else if (j <= 15 && j > 11 && cards[j] == 1 && cards[j - 4] == 1 && cards[j - 8] == 1 && cards[j - 12] == 1 && cards[j % 4 + 48] == 1)
        {
          straightFlush = 1;
        }
        if (straightFlush != 0)
        {
          short[] evaluationResult;
          if (j >= 48) evaluationResult = new short[]{83, 0, 0, 0, 0};
          else evaluationResult = new short[]{82, j, 0, 0, 0};
          return evaluationResult;
        }
      }
      int flushCardFound = 0;
      for (short k = 12; k >= 0; k--)
      {
        if (k < 4 && suits[k] >= 5)
        {
          flush = 1;
          high = k;
          for (int c = 48 + k; c >= 0 && flushCardFound == 0; c -= 4)
          {
            if (cards[c] == 1)
            {
              kicker = (short) c;
              flushCardFound = 1;
            }
          }
        }
        if (ranks[k] == 4)
        {
          quads = 1;
          kicker = k;
        }
        else if (ranks[k] == 3)
        {
          if (trips != 0)
          {
            pair = 1;
            kicker = k;
          }
          else
          {
            high = k;
          }
          trips = 1;
        }
        else if (ranks[k] == 2 && flush == 0 && straight == 0 && quads == 0)
        {
          if (firstPairOpen != 0)
          {
            firstPairOpen = 0;
            pair = 1;
            kicker = k;
          }
          else if (secondPairOpen != 0 && trips == 0)
          {
            twoPair = 1;
            high = k;
            secondPairOpen = 0;
          }
        }
        if (k > 3)
        {
          if (ranks[k] >= 1 && ranks[k - 1] >= 1 && ranks[k - 2] >= 1 && ranks[k - 3] >= 1 && ranks[k - 4] >= 1) straight = 1;
        }
        else if (k == 3 && ranks[k] >= 1 && ranks[k - 1] >= 1 && ranks[k - 2] >= 1 && ranks[k - 3] >= 1 && ranks[12] >= 1)
        {
          straight = 1;
        }
        if (straight != 0)
        {
          for (short c = 51; c >= 0 && straightCardFound == 0; c--)
          {
            if (c / 4 == k && cards[c] == 1)
            {
              high = c;
              straightCardFound = 1;
            }
          }
        }
      }
      short[] evaluationResult;
      if (quads != 0)
      {
        evaluationResult = new short[]{81, kicker, 0, 0, 0};
      }
      else if (trips != 0 && pair != 0)
      {
        evaluationResult = new short[]{80, high, kicker, 0, 0};
      }
      else if (flush != 0)
      {
        evaluationResult = new short[]{(short) (76 + high), kicker, 0, 0, 0};
      }
      else if (straight != 0)
      {
        evaluationResult = new short[]{75, high, 0, 0, 0};
      }
      else
      {
        short[] singles = new short[5];
        short count = 0;
        for (short c = 51; c >= 0 && count < 5; c--)
        {
          if (cards[c] == 1 && ranks[c / 4] == 1)
          {
            singles[count] = c;
            count++;
          }
        }
        if (trips != 0)
        {
          evaluationResult = new short[]{74, high, 0, 0, 0};
          short slot = 2;
          for (short s = 0; s < 5 && slot < 4; s++)
          {
            if (singles[s] / 4 != high)
            {
              evaluationResult[slot] = singles[s];
              slot++;
            }
          }
        }
        else if (twoPair != 0)
        {
          evaluationResult = new short[]{(short) (61 + kicker), high, singles[0], 0, 0};
        }
        else if (pair != 0)
        {
          evaluationResult = new short[]{60, kicker, singles[0], singles[1], singles[2]};
        }
        else
        {
          evaluationResult = singles;
        }
      }
      return evaluationResult;
    }

    private static short cardRank(short card)
    {
      short rank = (short)(card%13);
        rank--;
        if(rank < 0)rank=12;
      return (short) ( rank*4+card/13);
    }

    private short[][] rankAllHands(short[][] holeCards)
    {
        short[][] allHands = new short[8][6];
        short[][] rankings = new short[8][6];
        for(int seat = 0; seat < 8; seat++)
          allHands[seat] = evaluateHand(holeCards[seat], communityCards);
        for(int seat = 0; seat < 8; seat++)
        {
          short ranking = 1;
          if(seatInHand[seat])
          {
            for(int other = 0; other < 8; other++)
            {
              if(seat != other && seatInHand[other])
              {
                  if(allHands[seat][0] < allHands[other][0])
                  {
                    ranking++;
                }
                  else if(allHands[seat][0] == allHands[other][0])
                  {
                    if(allHands[seat][1] < allHands[other][1])
                  {
                        ranking++;
                    }
                    else if(allHands[seat][1] == allHands[other][1])
                    {
                      if(allHands[seat][2] < allHands[other][2])
                      {
                           ranking++;
                      }
                      else if(allHands[seat][2] == allHands[other][2])
                      {
                            if(allHands[seat][3] < allHands[other][3])
                        {
                            ranking++;
                        }
                        else if(allHands[seat][3] == allHands[other][3])
                        {
                         if(allHands[seat][4] < allHands[other][4])
                          {
                               ranking++;
                        }
                      }
                    }
                  }
                }
              }
            }
          }
          else
          {
            ranking = 9;
          }
          rankings[seat][0] = ranking;
               for (short index = 0; index < allHands[seat].length; index++)
          {
              rankings[seat][index + 1] = allHands[seat][index];
              }
          }
        return rankings;
    }

    public final int[] distributePot(boolean[] allInSeats)
    {
      int[] payouts = new int[8];
      short[] tied = new short[8];
      short[] notAllIn = new short[8];
      int tiedCount = 0;
      int notAllInCount = 0;
      short[][] handsRankings = rankAllHands(holeCards);
      int share;
      int remaining = share = PokerCanvas.pot;
      int rank = 1;
      while (remaining > 0)
      {
        int found = 0;
        for (int seatId = 0; seatId < 8; seatId++)
        {
          if (handsRankings[seatId][0] == rank && seatInHand[seatId] && rank < 9)
          {
            tied[found] = (short) seatId;
            if (!allInSeats[seatId])
            {
              notAllIn[notAllInCount] = (short) seatId;
              notAllInCount++;
            }
            found++;
          }
        }
        tiedCount = found;
        for (int i = 0; i < tiedCount; i++)
        {
          short seat = tied[i];
          if (!allInSeats[seat])
          {
            payouts[seat] += share / tiedCount;
          }
          else if (tiedCount > 1)
          {
            share = Math.min(sidePots[seat], PokerCanvas.pot);
            payouts[seat] = Math.min(sidePots[seat], share / tiedCount);
          }
          else
          {
            if (remaining > sidePots[seat])
            {
              payouts[seat] = sidePots[seat];
            }
            else
            {
              payouts[seat] = remaining;
            }
            sidePots[seat] = 0;
          }
          remaining -= payouts[seat];
        }
        rank++;
        int leftover = remaining;
        for (int i = 0; i < notAllInCount; i++)
        {
          short seat = notAllIn[i];
          payouts[seat] += leftover / notAllInCount;
          remaining -= payouts[seat];
        }
        share = remaining;
        // A place that no seat holds, after a tie, passes the pot on to the next place.
        if (rank <= 8 && (tiedCount == 0 || share / tiedCount != 0))
        {
          continue;
        }
        remaining = 0;
        share = 0;
      }
      return payouts;
    }

    private void computeSidePots(int[] bets,boolean[] allInSeats)
    {
      int seatIndex = 0;
      while(seatIndex < 8)
      {
        if(allInSeats[seatIndex] && sidePots[seatIndex]==0)
        {
          int matched = 0;
          int cap = 0;
          short other = 0;
            while(other < 8)
            {
               cap = cap - bets[other];
               matched += Math.min(bets[seatIndex], bets[other]);
               other++;
            }
            cap += PokerCanvas.pot + matched;
            sidePots[seatIndex] = cap;
          }
        seatIndex++;
        }
    }

    /**
     * Calls for the active seat. A seat short of the bet puts in its whole stack and is marked
     * all-in through seatAllIn.
     */
    private void callBet()
    {
        if(chips[activeSeat] < currentBet - roundBets[activeSeat])
        {
        seatAllIn[activeSeat] = true;
          totalBets[activeSeat] += chips[activeSeat];
        pot = pot+chips[activeSeat];
          roundBets[activeSeat] += chips[activeSeat];
        statusMessage=playerNames[activeSeat] + " call $" + (chips[activeSeat]);
          chips[activeSeat] -= chips[activeSeat];
          return;
      }
        chips[activeSeat] -= currentBet-roundBets[activeSeat];
      statusMessage=playerNames[activeSeat] + " call $" + (currentBet-roundBets[activeSeat]);
        totalBets[activeSeat] += currentBet-roundBets[activeSeat];
      pot = pot+(currentBet-roundBets[activeSeat]);
        roundBets[activeSeat] = currentBet;
    }

    private void raiseBet(int amount)
    {
      lastAction[1] = activeSeat;
      lastAction[0]++;
      if (amount == 1 || amount == 2)
      {
          currentBet=currentBet+(streetIndex<=2?minBet:bigRaise);
        if (amount == 1)
        {
            statusMessage=playerNames[activeSeat] + " RAISE $" + ((streetIndex<=2)?minBet:bigRaise);
        }
          else
          {
        statusMessage=playerNames[activeSeat] + " Bet $" + ((streetIndex<=2)?minBet:bigRaise);
        }
      }
      else
      {
          if (amount < 0)
          {
        currentBet=currentBet+(-amount);
            statusMessage=playerNames[activeSeat] + " BET $" + (-amount);
          }
          else
          {
        currentBet=currentBet+amount;
        statusMessage=playerNames[activeSeat] + " RAISE $" + amount;
            }
      }
        totalBets[activeSeat] += currentBet-roundBets[activeSeat];
        chips[activeSeat] -= currentBet-roundBets[activeSeat];
      pot = pot+(currentBet-roundBets[activeSeat]);
      roundBets[activeSeat] = currentBet;
    }

    private static int adjustAction(int seat,int amount,int lastActionCode,short[] lastAction, int activeChips)
    {
      if(activeChips==0)
      {
        if(lastActionCode==-1 || lastActionCode==4) amount = 4;
        else if(lastActionCode!=3) amount = 0;
      }
      else if(lastActionCode==4)
      {
        if(Math.abs(random.nextInt() % 5)>2) amount = 4;
        else amount = 2;
      }
      else if(lastActionCode==-1 && (amount == 0 || amount == 1) )
      {
        amount = 2;
      }
      else if ( amount == 1 )
      {
        if (lastAction[0] > 3 || lastAction[1] ==  seat  ) amount = 0;
      }
      else if (amount >= 5 && amount>=activeChips )
      {
        amount = 0;
      }
      return amount;
    }

    private static Image[] loadSprites(String fileName, int width, int height, int numberOfFrames, int framesPerRow, int transparentIndex)
    {
      Image[] returnImage = null;
      try
      {
        byte[] palette = SpriteLoader.load(fileName+".p");
        byte[] data = SpriteLoader.load(fileName+".d");
        returnImage = new Image[numberOfFrames];
        for(int frame = 0; frame < numberOfFrames; frame++)
        {
          returnImage[frame] = SpriteLoader.createImage(width,height,framesPerRow,data,palette,transparentIndex,0, frame,0);
        }
      }
      catch(Exception e)
      {
        returnImage = null;
      }
      return returnImage;
    }

}
