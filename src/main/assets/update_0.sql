/* Tables and columns that MtgTrackerSqlLiteOpen.onCreate leaves out. One statement a line. */
ALTER TABLE games ADD player_id INTEGER;
ALTER TABLE games ADD opponent_id INTEGER;
ALTER TABLE decks ADD colors TEXT;
ALTER TABLE decks ADD notes TEXT;
ALTER TABLE deckcards ADD card_cost TEXT;
ALTER TABLE deckcards ADD card_cmc_int INTEGER;
ALTER TABLE deckcards ADD card_type_line TEXT;
ALTER TABLE prices ADD price_foil FLOAT;
ALTER TABLE prices ADD url TEXT;
CREATE TABLE players (_id INTEGER PRIMARY KEY, name TEXT, dci TEXT);
CREATE TABLE decksplayer (_id INTEGER PRIMARY KEY, player_id INTEGER, deck_id INTEGER);
CREATE TABLE csprices (_id INTEGER PRIMARY KEY, card_id INTEGER, set_id INTEGER, timestamp LONG, price FLOAT, price_foil FLOAT, url TEXT);
CREATE TABLE trades (_id INTEGER PRIMARY KEY, card_id INTEGER, card_name TEXT, card_cost TEXT, card_type TEXT, set_name TEXT, trade_in INTEGER DEFAULT 0, trade_out INTEGER DEFAULT 0);
CREATE TABLE cardListsList (_id INTEGER PRIMARY KEY, name TEXT);
INSERT INTO cardListsList (_id, name) VALUES (0, 'Wishlist');
INSERT INTO cardListsList (_id, name) VALUES (1, 'Collection');
CREATE TABLE cardsList (_id INTEGER PRIMARY KEY, list_id INTEGER, card_id INTEGER, card_name TEXT, amount INTEGER, card_cost TEXT, card_type TEXT, set_name TEXT);
