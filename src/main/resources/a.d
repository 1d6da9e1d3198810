INSTRUCTION
TEXAS HOLD'EM

Each player gets two
cards face down. Five
cards are dealt face
up on the table, and
each player makes the
best five card hand
from his two cards and
the five on the table.

THE HAND
The two seats after
the dealer chip post
the small and the big
blind. Then each
player in turn may
call, raise or fold.
After the first round
come the flop (three
cards), the turn and
the river (one card
each), each followed
by a round of bets.
When the last round
is over, the best
hand still in wins
the pot. Equal hands
share it.

THE TABLES
2/4: fixed limit,
blinds $1/$2, buy in
$50 to $250.
Pot: pot limit,
blinds $3/$6, buy in
$100 to $2000.
No: no limit, blinds
$25/$50, buy in $2000
to $100000.
The game ends when you
or all seven players
at your table are out
of chips.

KEYS
Up/Down or 2/8: move.
Fire, 5 or the left
soft key: select.
Right soft key: back.
On the table press 1
to start a hand, then
1, 2 or 3 to choose
the action shown in
the menu. A raise or
bet asks for the
amount: type it with
the digits, confirm
with the left soft
key, clear with the
right one.
The left soft key on
the table opens the
menu: Main Menu saves
the game, Sound, and
Exit.






HAND RANKING
Royal flush: A K Q J T
of one suit.
Straight flush: five
cards in a row of one
suit.
Four of a kind.
Full house: three of a
kind and a pair.
Flush: five cards of
one suit.
Straight: five cards
in a row. The ace may
count low: A 2 3 4 5.
Three of a kind.
Two pairs.
One pair.
High card.

ONLINE
Online asks for your
phone number and a
password. A new number
opens an account with
that password.
Find(Table) lists the
tables of a stake;
4/6 page, 0 searches a
table by its number.
Find(Buddies) lists
your buddies; User
Details on the table
adds one.
Change Info changes
your name, avatar,
about text and
password.
Ranking shows your
daily, weekly and
monthly rank.



















































