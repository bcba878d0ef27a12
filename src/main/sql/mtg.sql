-- Sample card database: the mtg.db asset is built from this file (see README).
PRAGMA user_version = 227;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE cards (_id INTEGER PRIMARY KEY, name TEXT, fullName TEXT, type TEXT, strippedType INTEGER, cost TEXT, cmc INTEGER, text TEXT, pow_tgh TEXT, transform_id TEXT, special INTEGER NOT NULL DEFAULT 0);
CREATE TABLE sets (_id INTEGER PRIMARY KEY, set_name TEXT, shortName TEXT, imageDir TEXT, tcg_player_id TEXT, cardSharkName TEXT, tournamentValid INTEGER);
-- No _id here: the card joins select cards._id as _id.
CREATE TABLE cardsets (card_id INTEGER, set_id INTEGER, rarity TEXT, number TEXT, multiverseId TEXT, scryfallId TEXT);
CREATE TABLE setsformat (set_id INTEGER, format TEXT);
CREATE TABLE bannedformat (card_id INTEGER, format TEXT);

INSERT INTO sets VALUES (1, 'Magic 2010', 'M10', 'M10', 'Magic 2010', 'Magic 2010', 1);
INSERT INTO sets VALUES (2, 'Zendikar', 'ZEN', 'ZEN', 'Zendikar', 'Zendikar', 1);
INSERT INTO sets VALUES (3, 'Innistrad', 'ISD', 'ISD', 'Innistrad', 'Innistrad', 1);
INSERT INTO sets VALUES (4, 'Core Set 2019', 'M19', 'M19', 'Core Set 2019', 'Core Set 2019', 1);
INSERT INTO sets VALUES (5, 'Shadowmoor', 'SHM', 'SHM', 'Shadowmoor', 'Shadowmoor', 1);
INSERT INTO sets VALUES (6, 'New Phyrexia', 'NPH', 'NPH', 'New Phyrexia', 'New Phyrexia', 1);
INSERT INTO sets VALUES (7, 'Unglued', 'UGL', 'UGL', 'Unglued', 'Unglued', 0);

INSERT INTO cards VALUES (1, 'Lightning Bolt', 'Lightning Bolt', 'Instant', 4, 'R', 1, 'Lightning Bolt deals 3 damage to any target.', '', NULL, 0);
INSERT INTO cards VALUES (2, 'Shock', 'Shock', 'Instant', 4, 'R', 1, 'Shock deals 2 damage to any target.', '', NULL, 0);
INSERT INTO cards VALUES (3, 'Punishing Fire', 'Punishing Fire', 'Instant', 4, '1R', 2, 'Punishing Fire deals 2 damage to any target.
Whenever an opponent gains life, you may pay {R}. If you do, return Punishing Fire from your graveyard to your hand.', '', NULL, 0);
INSERT INTO cards VALUES (4, 'Brimstone Volley', 'Brimstone Volley', 'Instant', 4, '2R', 3, 'Brimstone Volley deals 3 damage to any target.
Morbid — Brimstone Volley deals 5 damage instead if a creature died this turn.', '', NULL, 0);
INSERT INTO cards VALUES (5, 'Lava Axe', 'Lava Axe', 'Sorcery', 6, '4R', 5, 'Lava Axe deals 5 damage to target player or planeswalker.', '', NULL, 0);
INSERT INTO cards VALUES (6, 'Goblin Guide', 'Goblin Guide', 'Creature — Goblin Scout', 2, 'R', 1, 'Haste
Whenever Goblin Guide attacks, defending player reveals the top card of their library. If it''s a land card, that player puts it into their hand.', '2/2', NULL, 0);
INSERT INTO cards VALUES (7, 'Shivan Dragon', 'Shivan Dragon', 'Creature — Dragon', 2, '4RR', 6, 'Flying
{R}: Shivan Dragon gets +1/+0 until end of turn.', '5/5', NULL, 0);
INSERT INTO cards VALUES (8, 'Giant Growth', 'Giant Growth', 'Instant', 4, 'G', 1, 'Target creature gets +3/+3 until end of turn.', '', NULL, 0);
INSERT INTO cards VALUES (9, 'Llanowar Elves', 'Llanowar Elves', 'Creature — Elf Druid', 2, 'G', 1, '{T}: Add {G}.', '1/1', NULL, 0);
INSERT INTO cards VALUES (10, 'Lotus Cobra', 'Lotus Cobra', 'Creature — Snake', 2, '1G', 2, 'Landfall — Whenever a land enters the battlefield under your control, add one mana of any color.', '2/1', NULL, 0);
INSERT INTO cards VALUES (11, 'Garruk Wildspeaker', 'Garruk Wildspeaker', 'Planeswalker — Garruk', 8, '2GG', 4, '+1: Untap two target lands.
−1: Create a 3/3 green Beast creature token.
−4: Creatures you control get +3/+3 and gain trample until end of turn.', '3', NULL, 0);
INSERT INTO cards VALUES (12, 'Kitchen Finks', 'Kitchen Finks', 'Creature — Ouphe', 2, '1(G/W)(G/W)', 3, 'When Kitchen Finks enters the battlefield, you gain 2 life.
Persist (When this creature dies, if it had no -1/-1 counters on it, return it to the battlefield under its owner''s control with a -1/-1 counter on it.)', '3/2', NULL, 0);
INSERT INTO cards VALUES (13, 'Æthertow', 'Æthertow', 'Instant', 4, '3(W/U)', 4, 'Put target attacking or blocking creature on top of its owner''s library.
Conspire (As you cast this spell, you may tap two untapped creatures you control that share a color with it. When you do, copy it.)', '', NULL, 0);
INSERT INTO cards VALUES (14, 'Serra Angel', 'Serra Angel', 'Creature — Angel', 2, '3WW', 5, 'Flying
Vigilance', '4/4', NULL, 0);
INSERT INTO cards VALUES (15, 'Baneslayer Angel', 'Baneslayer Angel', 'Creature — Angel', 2, '3WW', 5, 'Flying, first strike, lifelink, protection from Demons and from Dragons', '5/5', NULL, 0);
INSERT INTO cards VALUES (16, 'Ajani Goldmane', 'Ajani Goldmane', 'Planeswalker — Ajani', 8, '2WW', 4, '+1: You gain 2 life.
−1: Put a +1/+1 counter on each creature you control. Those creatures gain vigilance until end of turn.
−6: Create a white Avatar creature token. It has "This creature''s power and toughness are each equal to your life total."', '4', NULL, 0);
INSERT INTO cards VALUES (17, 'Pacifism', 'Pacifism', 'Enchantment — Aura', 7, '1W', 2, 'Enchant creature
Enchanted creature can''t attack or block.', '', NULL, 0);
INSERT INTO cards VALUES (18, 'Honor of the Pure', 'Honor of the Pure', 'Enchantment', 7, '1W', 2, 'White creatures you control get +1/+1.', '', NULL, 0);
INSERT INTO cards VALUES (19, 'Cancel', 'Cancel', 'Instant', 4, '1UU', 3, 'Counter target spell.', '', NULL, 0);
INSERT INTO cards VALUES (20, 'Essence Scatter', 'Essence Scatter', 'Instant', 4, '1U', 2, 'Counter target creature spell.', '', NULL, 0);
INSERT INTO cards VALUES (21, 'Snapcaster Mage', 'Snapcaster Mage', 'Creature — Human Wizard', 2, '1U', 2, 'Flash
When Snapcaster Mage enters the battlefield, target instant or sorcery card in your graveyard gains flashback until end of turn. The flashback cost is equal to its mana cost.', '2/1', NULL, 0);
INSERT INTO cards VALUES (22, 'Delver of Secrets', 'Delver of Secrets', 'Creature — Human Wizard', 2, 'U', 1, 'At the beginning of your upkeep, look at the top card of your library. You may reveal that card. If an instant or sorcery card is revealed this way, transform Delver of Secrets.', '1/1', '23', 0);
INSERT INTO cards VALUES (23, 'Insectile Aberration', 'Insectile Aberration', 'Creature — Human Insect', 2, '', 0, 'Flying', '3/2', '22', 0);
INSERT INTO cards VALUES (24, 'Mental Misstep', 'Mental Misstep', 'Instant', 4, '(U/P)', 1, '({U/P} can be paid with either {U} or 2 life.)
Counter target spell with mana value 1.', '', NULL, 0);
INSERT INTO cards VALUES (25, 'Gitaxian Probe', 'Gitaxian Probe', 'Sorcery', 6, '(U/P)', 1, '({U/P} can be paid with either {U} or 2 life.)
Look at target player''s hand.
Draw a card.', '', NULL, 0);
INSERT INTO cards VALUES (26, 'Doom Blade', 'Doom Blade', 'Instant', 4, '1B', 2, 'Destroy target nonblack creature.', '', NULL, 0);
INSERT INTO cards VALUES (27, 'Sign in Blood', 'Sign in Blood', 'Sorcery', 6, 'BB', 2, 'Target player draws two cards and loses 2 life.', '', NULL, 0);
INSERT INTO cards VALUES (28, 'Duress', 'Duress', 'Sorcery', 6, 'B', 1, 'Target opponent reveals their hand. You choose a noncreature, nonland card from it. That player discards that card.', '', NULL, 0);
INSERT INTO cards VALUES (29, 'Vampire Nighthawk', 'Vampire Nighthawk', 'Creature — Vampire Shaman', 2, '1BB', 3, 'Flying
Deathtouch
Lifelink', '2/3', NULL, 0);
INSERT INTO cards VALUES (30, 'Olivia Voldaren', 'Olivia Voldaren', 'Legendary Creature — Vampire', 2, '2BR', 4, 'Flying
{1}{R}: Olivia Voldaren deals 1 damage to another target creature. That creature becomes a Vampire in addition to its other types. Put a +1/+1 counter on Olivia Voldaren.
{3}{B}{B}: Gain control of target Vampire for as long as you control Olivia Voldaren.', '3/3', NULL, 0);
INSERT INTO cards VALUES (31, 'Platinum Angel', 'Platinum Angel', 'Artifact Creature — Angel', 2, '7', 7, 'Flying
You can''t lose the game and your opponents can''t win the game.', '4/4', NULL, 0);
INSERT INTO cards VALUES (32, 'Howling Mine', 'Howling Mine', 'Artifact', 5, '2', 2, 'At the beginning of each player''s draw step, if Howling Mine is untapped, that player draws an additional card.', '', NULL, 0);
INSERT INTO cards VALUES (33, 'Misty Rainforest', 'Misty Rainforest', 'Land', 1, '', 0, '{T}, Pay 1 life, Sacrifice Misty Rainforest: Search your library for a Forest or Island card, put it onto the battlefield, then shuffle.', '', NULL, 0);
INSERT INTO cards VALUES (34, 'Jack-in-the-Mox', 'Jack-in-the-Mox', 'Artifact', 5, '0', 0, '{T}: Roll a six-sided die. This ability has the indicated effect.
1 — Sacrifice Jack-in-the-Mox and lose 5 life.
2 — Add {W}.
3 — Add {U}.
4 — Add {B}.
5 — Add {R}.
6 — Add {G}.', '', NULL, 0);
INSERT INTO cards VALUES (35, 'Plains', 'Plains', 'Basic Land — Plains', 1, '', 0, '', '', NULL, 0);
INSERT INTO cards VALUES (36, 'Island', 'Island', 'Basic Land — Island', 1, '', 0, '', '', NULL, 0);
INSERT INTO cards VALUES (37, 'Swamp', 'Swamp', 'Basic Land — Swamp', 1, '', 0, '', '', NULL, 0);
INSERT INTO cards VALUES (38, 'Mountain', 'Mountain', 'Basic Land — Mountain', 1, '', 0, '', '', NULL, 0);
INSERT INTO cards VALUES (39, 'Forest', 'Forest', 'Basic Land — Forest', 1, '', 0, '', '', NULL, 0);

INSERT INTO cardsets VALUES (1, 1, 'C', '', '0', NULL);
INSERT INTO cardsets VALUES (2, 4, 'C', '', '0', NULL);
INSERT INTO cardsets VALUES (3, 2, 'U', '', '0', NULL);
INSERT INTO cardsets VALUES (4, 3, 'C', '', '0', NULL);
INSERT INTO cardsets VALUES (5, 4, 'C', '', '0', NULL);
INSERT INTO cardsets VALUES (6, 2, 'R', '', '0', NULL);
INSERT INTO cardsets VALUES (7, 1, 'R', '', '0', NULL);
INSERT INTO cardsets VALUES (8, 1, 'C', '', '0', NULL);
INSERT INTO cardsets VALUES (9, 1, 'C', '', '0', NULL);
INSERT INTO cardsets VALUES (9, 4, 'C', '', '0', NULL);
INSERT INTO cardsets VALUES (10, 2, 'R', '', '0', NULL);
INSERT INTO cardsets VALUES (11, 1, 'M', '', '0', NULL);
INSERT INTO cardsets VALUES (12, 5, 'U', '', '0', NULL);
INSERT INTO cardsets VALUES (13, 5, 'C', '', '0', NULL);
INSERT INTO cardsets VALUES (14, 1, 'U', '', '0', NULL);
INSERT INTO cardsets VALUES (15, 1, 'M', '', '0', NULL);
INSERT INTO cardsets VALUES (16, 1, 'M', '', '0', NULL);
INSERT INTO cardsets VALUES (17, 1, 'C', '', '0', NULL);
INSERT INTO cardsets VALUES (18, 1, 'R', '', '0', NULL);
INSERT INTO cardsets VALUES (19, 1, 'C', '', '0', NULL);
INSERT INTO cardsets VALUES (20, 4, 'C', '', '0', NULL);
INSERT INTO cardsets VALUES (21, 3, 'R', '', '0', NULL);
INSERT INTO cardsets VALUES (22, 3, 'C', '', '0', NULL);
INSERT INTO cardsets VALUES (23, 3, 'C', '', '0', NULL);
INSERT INTO cardsets VALUES (24, 6, 'U', '', '0', NULL);
INSERT INTO cardsets VALUES (25, 6, 'C', '', '0', NULL);
INSERT INTO cardsets VALUES (26, 1, 'C', '', '0', NULL);
INSERT INTO cardsets VALUES (27, 1, 'C', '', '0', NULL);
INSERT INTO cardsets VALUES (28, 4, 'C', '', '0', NULL);
INSERT INTO cardsets VALUES (29, 2, 'U', '', '0', NULL);
INSERT INTO cardsets VALUES (30, 3, 'M', '', '0', NULL);
INSERT INTO cardsets VALUES (31, 1, 'M', '', '0', NULL);
INSERT INTO cardsets VALUES (32, 1, 'R', '', '0', NULL);
INSERT INTO cardsets VALUES (33, 2, 'R', '', '0', NULL);
INSERT INTO cardsets VALUES (34, 7, 'R', '', '0', NULL);
INSERT INTO cardsets VALUES (35, 1, 'L', '', '0', NULL);
INSERT INTO cardsets VALUES (35, 2, 'L', '', '0', NULL);
INSERT INTO cardsets VALUES (35, 4, 'L', '', '0', NULL);
INSERT INTO cardsets VALUES (36, 1, 'L', '', '0', NULL);
INSERT INTO cardsets VALUES (36, 2, 'L', '', '0', NULL);
INSERT INTO cardsets VALUES (36, 4, 'L', '', '0', NULL);
INSERT INTO cardsets VALUES (37, 1, 'L', '', '0', NULL);
INSERT INTO cardsets VALUES (37, 2, 'L', '', '0', NULL);
INSERT INTO cardsets VALUES (37, 4, 'L', '', '0', NULL);
INSERT INTO cardsets VALUES (38, 1, 'L', '', '0', NULL);
INSERT INTO cardsets VALUES (38, 2, 'L', '', '0', NULL);
INSERT INTO cardsets VALUES (38, 4, 'L', '', '0', NULL);
INSERT INTO cardsets VALUES (39, 1, 'L', '', '0', NULL);
INSERT INTO cardsets VALUES (39, 2, 'L', '', '0', NULL);
INSERT INTO cardsets VALUES (39, 4, 'L', '', '0', NULL);

INSERT INTO setsformat VALUES (4, 'standard');
INSERT INTO setsformat VALUES (4, 'pioneer');
INSERT INTO setsformat VALUES (4, 'historic');
INSERT INTO setsformat VALUES (2, 'block');
INSERT INTO setsformat VALUES (1, 'modern');
INSERT INTO setsformat VALUES (2, 'modern');
INSERT INTO setsformat VALUES (3, 'modern');
INSERT INTO setsformat VALUES (4, 'modern');
INSERT INTO setsformat VALUES (5, 'modern');
INSERT INTO setsformat VALUES (6, 'modern');
INSERT INTO bannedformat VALUES (3, 'modern');
INSERT INTO bannedformat VALUES (24, 'legacy');
INSERT INTO bannedformat VALUES (24, 'modern');
INSERT INTO bannedformat VALUES (25, 'pauper');
INSERT INTO bannedformat VALUES (25, 'modern');
