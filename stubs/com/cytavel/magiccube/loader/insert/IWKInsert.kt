// Stand-in for the company's MagicCube dynamic-card engine: an inserted card.
package com.cytavel.magiccube.loader.insert

interface IWKInsert
